/*
 * Response whose data splits rows into week and weekago lists. Both share the WeekBean type with
 * name, con and time strings, so code handling one list handles the other.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class FollowRecord extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<WeekBean> week;
        private List<WeekBean> weekago;

        public List<WeekBean> getWeek() {
            return week;
        }

        public List<WeekBean> getWeekago() {
            return weekago;
        }

        /**
         * Rows carry no id, so they can only be told apart by their contents.
         */
        public static class WeekBean {
            private String name;
            private String con;
            private String time;

            public String getName() {
                return name;
            }

            public String getCon() {
                return con;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
