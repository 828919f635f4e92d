/*
 * Response whose data holds the banji list, made of NewStuOtherOptions.ItemBean id and name pairs.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuClasses extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewStuOtherOptions.ItemBean> banji;

        public List<NewStuOtherOptions.ItemBean> getBanji() {
            return banji;
        }
    }
}
