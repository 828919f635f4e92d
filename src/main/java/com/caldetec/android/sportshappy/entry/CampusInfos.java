/*
 * Response whose data is a list of campuses, each a campus_id and title string; both the list and
 * its entries have getters only.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class CampusInfos extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String campus_id;
        private String title;

        public String getCampus_id() {
            return campus_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
