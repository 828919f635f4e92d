/*
 * Response whose data is a list of entries, each an id, name, letter and status string.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class CrmSearchResult extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Same fields as ClientListMixData's morendata rows minus time, yet a separate type.
     */
    public static class DataBean {
        private String id;
        private String name;
        private String letter;
        private String status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLetter() {
            return letter;
        }

        public String getStatus() {
            return status;
        }
    }
}
