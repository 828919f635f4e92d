/*
 * Response whose data holds the xiaoqu list, each entry a NewStuOtherOptions.ItemBean id and name
 * pair.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuSchools extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewStuOtherOptions.ItemBean> xiaoqu;

        public List<NewStuOtherOptions.ItemBean> getXiaoqu() {
            return xiaoqu;
        }
    }
}
