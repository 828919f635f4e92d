/*
 * Response model whose data holds two lists: carddata entries with name, type, surplus, url and an
 * int use, and buy_category entries with name, type, cardtype, money and time. There are no
 * setters or name annotations, so field names, including the underscore in buy_category, must
 * match the response keys.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class VIPCardsInfo extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CarddataBean> carddata;
        private List<BuyCategoryBean> buy_category;

        public List<CarddataBean> getCarddata() {
            return carddata;
        }

        public List<BuyCategoryBean> getBuy_category() {
            return buy_category;
        }

        public static class CarddataBean {
            private String name;
            private String type;
            private String surplus;
            /**
             * use is the only numeric field in a card entry; a missing key leaves it at 0, while
             * missing string fields stay null.
             */
            private int use;
            private String url;

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public String getSurplus() {
                return surplus;
            }

            public int getUse() {
                return use;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * BuyCategoryBean is also the element type of VIPConsumeInfos.data, so adding, removing or
         * renaming a field here changes how both responses are parsed.
         */
        public static class BuyCategoryBean {
            private String name;
            private String type;
            private String cardtype;
            private String money;
            private String time;

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public String getCardtype() {
                return cardtype;
            }

            public String getMoney() {
                return money;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
