/*
 * Response whose data gives a points balance and the shangpinliebiao list of goods with shangid,
 * name, img, xupo and duihuannum.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class StudentScoreGood extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * points is a string, so any comparison with an item's xupo needs both parsed as numbers
         * first.
         */
        private String points;
        private List<ShangpinliebiaoBean> shangpinliebiao;

        public String getPoints() {
            return points;
        }

        public List<ShangpinliebiaoBean> getShangpinliebiao() {
            return shangpinliebiao;
        }

        /**
         * Close to ScoreGood.DataBean but a separate type, with xupo and duihuannum in place of
         * point, num and nocom.
         */
        public static class ShangpinliebiaoBean {
            private String shangid;
            private String name;
            private String img;
            private String xupo;
            private String duihuannum;

            public String getShangid() {
                return shangid;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getXupo() {
                return xupo;
            }

            public String getDuihuannum() {
                return duihuannum;
            }
        }
    }
}
