package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * Response whose data combines four counts (num, pass, nopass and noexamine) with a list of
 * per-person info rows holding name, avatar, level and staus.
 */
public class ExamInfoDetails extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The counts arrive as strings and are not checked against the size of info.
         */
        private String num;
        private String pass;
        private String nopass;
        private String noexamine;
        private List<InfoBean> info;

        public String getNum() {
            return num;
        }

        public String getPass() {
            return pass;
        }

        public String getNopass() {
            return nopass;
        }

        public String getNoexamine() {
            return noexamine;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean {
            private String name;
            private String avatar;
            private String level;
            /**
             * The field and its getter are spelled staus; callers use getStaus, and no status
             * member exists.
             */
            private String staus;

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getLevel() {
                return level;
            }

            public String getStaus() {
                return staus;
            }
        }
    }
}
