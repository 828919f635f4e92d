/*
 * Carries customer-statistics figures in a nested DataBean under the data field. Every figure is a
 * String, so callers must parse the text before doing any arithmetic with it.
 */
package com.caldetec.android.sportshappy.entry;

import com.google.gson.annotations.SerializedName;

public class CrmStatistics extends BaseBean {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String add;
        private String follow;
        /**
         * The JSON key is try, which is a Java keyword and cannot be a field name, so the field is
         * called xtry and the annotation maps the key onto it for Gson.
         */
        @SerializedName("try")
        private String xtry;
        private String com;
        private String all;

        public String getAdd() {
            return add;
        }

        public void setAdd(String add) {
            this.add = add;
        }

        public String getFollow() {
            return follow;
        }

        public void setFollow(String follow) {
            this.follow = follow;
        }

        public String getXtry() {
            return xtry;
        }

        public void setXtry(String xtry) {
            this.xtry = xtry;
        }

        public String getCom() {
            return com;
        }

        public void setCom(String com) {
            this.com = com;
        }

        public String getAll() {
            return all;
        }

        public void setAll(String all) {
            this.all = all;
        }
    }
}
