/*
 * Response whose data carries four option lists (koufeileixing, xiangmu, zhanghaotype and
 * laiyuan), all built from the shared ItemBean.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuOtherOptions extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ItemBean> koufeileixing;
        private List<ItemBean> xiangmu;
        private List<ItemBean> zhanghaotype;
        private List<ItemBean> laiyuan;

        public List<ItemBean> getKoufeileixing() {
            return koufeileixing;
        }

        public List<ItemBean> getXiangmu() {
            return xiangmu;
        }

        public List<ItemBean> getZhanghaotype() {
            return zhanghaotype;
        }

        public List<ItemBean> getLaiyuan() {
            return laiyuan;
        }
    }

    /**
     * Shared id and name pair. NewStuCitys, NewStuClasses, NewStuSales and NewStuSchools use it as
     * their element type and ClientListMixData subclasses it, so any field change here affects all
     * of them.
     */
    public static class ItemBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
