/*
 * Adds nothing to BaseBean; its nested classes are empty and usable only as type names.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 积分排行的数据（CampusClassMap、ClearScoreRank 复用其中的列表项；字段未被任何调用方读取）
 */
public class GoodRank extends BaseBean {
    public static class DataBean {
        public static class ClassListBean {
        }

        public static class PointStuBean {
        }
    }
}
