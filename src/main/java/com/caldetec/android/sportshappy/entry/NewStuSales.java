/*
 * Response whose data holds the xiaoshou list, with NewStuOtherOptions.ItemBean entries giving an
 * id and a name each.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuSales extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewStuOtherOptions.ItemBean> xiaoshou;

        public List<NewStuOtherOptions.ItemBean> getXiaoshou() {
            return xiaoshou;
        }
    }
}
