/*
 * Response whose data object carries five lists. The morendata rows hold id, name, letter, status
 * and time. The kehujieduandata, kehulaiyuandata, xiaoqudata and xiaoshoudata lists hold
 * NewStuOtherOptions.ItemBean id and name pairs. Each list is read through its own getter and is
 * null if never set.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ClientListMixData extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<MorendataBean> morendata;
        private List<KehujieduandataBean> kehujieduandata;
        private List<KehulaiyuandataBean> kehulaiyuandata;
        private List<XiaoqudataBean> xiaoqudata;
        private List<XiaoshoudataBean> xiaoshoudata;

        public List<MorendataBean> getMorendata() {
            return morendata;
        }

        public List<KehujieduandataBean> getKehujieduandata() {
            return kehujieduandata;
        }

        public List<KehulaiyuandataBean> getKehulaiyuandata() {
            return kehulaiyuandata;
        }

        public List<XiaoqudataBean> getXiaoqudata() {
            return xiaoqudata;
        }

        public List<XiaoshoudataBean> getXiaoshoudata() {
            return xiaoshoudata;
        }

        /**
         * Every field, status and time included, is a string, so callers parse them as needed.
         */
        public static class MorendataBean {
            private String id;
            private String name;
            private String letter;
            private String status;
            private String time;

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

            public String getTime() {
                return time;
            }
        }

        /**
         * The four empty subclasses add no fields and only give each list its own element type, so
         * a change to ItemBean reaches all four.
         */
        public static class KehujieduandataBean extends NewStuOtherOptions.ItemBean {
        }

        public static class KehulaiyuandataBean extends NewStuOtherOptions.ItemBean {
        }

        public static class XiaoqudataBean extends NewStuOtherOptions.ItemBean {
        }

        public static class XiaoshoudataBean extends NewStuOtherOptions.ItemBean {
        }
    }
}
