/*
 * Response whose data is a list of entries with id, name and addpo strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ScoreHandleCondition extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        /**
         * addpo is a string, so parse it before adding it to any score.
         */
        private String addpo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddpo() {
            return addpo;
        }
    }
}
