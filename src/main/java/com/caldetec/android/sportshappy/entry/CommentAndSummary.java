/*
 * Response whose data holds two lists, dianping and zongjie. Entries in both carry con, time and a
 * list of images, and dianping entries also have num.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class CommentAndSummary extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<DianpingBean> dianping;
        private List<ZongjieBean> zongjie;

        public List<DianpingBean> getDianping() {
            return dianping;
        }

        public List<ZongjieBean> getZongjie() {
            return zongjie;
        }

        /**
         * All values are strings, num included, so any count or sort must parse them first.
         */
        public static class DianpingBean {
            private String con;
            private String time;
            private String num;
            private List<ImagesBean> images;

            public String getCon() {
                return con;
            }

            public String getTime() {
                return time;
            }

            public String getNum() {
                return num;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            /**
             * Same shape as ZongjieBean.ImagesBean but a distinct type, so a list of one cannot be
             * passed where the other is expected.
             */
            public static class ImagesBean {
                private String original;

                public String getOriginal() {
                    return original;
                }
            }
        }

        public static class ZongjieBean {
            private String con;
            private String time;
            private List<ImagesBean> images;

            public String getCon() {
                return con;
            }

            public String getTime() {
                return time;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            /**
             * Duplicate of DianpingBean.ImagesBean, so a change to the image fields has to be made
             * in both.
             */
            public static class ImagesBean {
                private String original;

                public String getOriginal() {
                    return original;
                }
            }
        }
    }
}
