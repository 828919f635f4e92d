/*
 * Response for one student's score flow. Its data gives allpoints and usepoints totals plus a
 * record list whose rows hold time, beizhu, poin, addtype and pointstype strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class SingleStudentScoreFlow extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Both totals are strings, so a remaining balance has to be computed by parsing; for
         * example, "120" and "45" give 75.
         */
        private String allpoints;
        private String usepoints;
        private List<RecordBean> record;

        public String getAllpoints() {
            return allpoints;
        }

        public String getUsepoints() {
            return usepoints;
        }

        public List<RecordBean> getRecord() {
            return record;
        }

        /**
         * The amount field is spelled poin, and addtype and pointstype are raw strings.
         */
        public static class RecordBean {
            private String time;
            private String beizhu;
            private String poin;
            private String addtype;
            private String pointstype;

            public String getTime() {
                return time;
            }

            public String getBeizhu() {
                return beizhu;
            }

            public String getPoin() {
                return poin;
            }

            public String getAddtype() {
                return addtype;
            }

            public String getPointstype() {
                return pointstype;
            }
        }
    }
}
