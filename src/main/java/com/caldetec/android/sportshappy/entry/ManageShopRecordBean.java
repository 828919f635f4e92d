/*
 * Response whose data is a list of order rows with shoporderid, name, stu, classname, price, time
 * and status, all as strings. Because price is text, totals need parsing.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ManageShopRecordBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String shoporderid;
        private String name;
        private String stu;
        private String classname;
        private String price;
        private String time;
        private String status;

        public String getShoporderid() {
            return shoporderid;
        }

        public String getName() {
            return name;
        }

        public String getStu() {
            return stu;
        }

        public String getClassname() {
            return classname;
        }

        public String getPrice() {
            return price;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        /**
         * The only setter: it changes status in memory on this one row, while every other field
         * stays as received.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
