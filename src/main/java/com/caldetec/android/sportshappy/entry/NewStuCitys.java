/*
 * Response whose data holds the city list; each entry is a NewStuOtherOptions.ItemBean id and name
 * pair.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class NewStuCitys extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<NewStuOtherOptions.ItemBean> city;

        public List<NewStuOtherOptions.ItemBean> getCity() {
            return city;
        }
    }
}
