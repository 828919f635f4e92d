/*
 * Response whose data combines alluse and isuse strings, a single mymes entry and the allmes list
 * of ranked entries.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class StudentScoreRank extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * alluse and isuse are strings with no numeric check here.
         */
        private String alluse;
        private String isuse;
        private MymesBean mymes;
        private List<AllmesBean> allmes;

        public String getAlluse() {
            return alluse;
        }

        public String getIsuse() {
            return isuse;
        }

        public MymesBean getMymes() {
            return mymes;
        }

        public List<AllmesBean> getAllmes() {
            return allmes;
        }

        /**
         * Unlike AllmesBean it has num but no uid, so it cannot be matched to an allmes row by
         * uid.
         */
        public static class MymesBean {
            private String img;
            private String name;
            private String num;
            private String points;

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getNum() {
                return num;
            }

            public String getPoints() {
                return points;
            }
        }

        public static class AllmesBean {
            private String uid;
            private String img;
            private String name;
            /**
             * points is a string, and "100" sorts before "99" as text, so ordering by value needs
             * parsing.
             */
            private String points;

            public String getUid() {
                return uid;
            }

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getPoints() {
                return points;
            }
        }
    }
}
