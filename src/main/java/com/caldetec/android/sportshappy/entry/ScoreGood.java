/*
 * Response whose data is a list of goods, each with shangid, name, img, point, num and nocom
 * strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ScoreGood extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String shangid;
        private String name;
        private String img;
        /**
         * point and num are strings, so comparisons need parsing first; as text, "10" sorts before
         * "9".
         */
        private String point;
        private String num;
        private String nocom;

        public String getShangid() {
            return shangid;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getPoint() {
            return point;
        }

        public String getNum() {
            return num;
        }

        public String getNocom() {
            return nocom;
        }
    }
}
