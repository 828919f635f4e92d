/*
 * Response whose data is a list of exchange rows with duihuanid, shangpinname, stuname, claname,
 * points, time and status, all strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ScoreExchangeRecord extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String duihuanid;
        private String shangpinname;
        private String stuname;
        private String claname;
        private String points;
        private String time;
        private String status;

        public String getDuihuanid() {
            return duihuanid;
        }

        public String getShangpinname() {
            return shangpinname;
        }

        public String getStuname() {
            return stuname;
        }

        public String getClaname() {
            return claname;
        }

        /**
         * points is text, so sums must parse each value first.
         */
        public String getPoints() {
            return points;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Only status can change after loading; the setter touches this row alone and sends
         * nothing.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
