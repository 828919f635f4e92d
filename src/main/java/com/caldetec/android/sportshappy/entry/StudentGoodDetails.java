/*
 * Carries the details of one goods item in a nested DataBean. The image, ids, name, price,
 * xupoints and introduction are all strings.
 */
package com.caldetec.android.sportshappy.entry;

public class StudentGoodDetails extends BaseBean {



    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * price and xupoints are Strings, so comparing them or checking a balance against them needs
     * parsing first. A missing key leaves the field null rather than empty, so callers should
     * check for null.
     */
    public static class DataBean {

        private String img;
        private String shangid;
        private String shangname;
        private String price;
        private String xupoints;
        private String introduces;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getShangid() {
            return shangid;
        }

        public void setShangid(String shangid) {
            this.shangid = shangid;
        }

        public String getShangname() {
            return shangname;
        }

        public void setShangname(String shangname) {
            this.shangname = shangname;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getXupoints() {
            return xupoints;
        }

        public void setXupoints(String xupoints) {
            this.xupoints = xupoints;
        }

        public String getIntroduces() {
            return introduces;
        }

        public void setIntroduces(String introduces) {
            this.introduces = introduces;
        }
    }
}
