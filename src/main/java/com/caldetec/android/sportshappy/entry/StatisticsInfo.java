/*
 * Carries a summary of statistics in a nested DataBean. Most figures there are int counts, while
 * money and allrefund are Strings. Gson fills the fields by name, and a missing int key stays at
 * the default 0.
 */
package com.caldetec.android.sportshappy.entry;

import com.google.gson.annotations.SerializedName;

public class StatisticsInfo extends BaseBean {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int consultationstudent;
        private int renewstudent;
        private int nums;
        /**
         * The JSON key clazz is mapped onto the field classX, because class is a Java keyword and
         * cannot be used as the field name.
         */
        @SerializedName("clazz")
        private int classX;
        private int courses;
        private int signedCoach;
        private int signedStudent;

        public int getConsultationstudent() {
            return consultationstudent;
        }

        public void setConsultationstudent(int consultationstudent) {
            this.consultationstudent = consultationstudent;
        }

        public int getRenewstudent() {
            return renewstudent;
        }

        public void setRenewstudent(int renewstudent) {
            this.renewstudent = renewstudent;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        /**
         * The getter comes before the money field's declaration, which Java allows because fields
         * are in scope throughout the class body. Money is kept as text, unlike the int counts.
         */
        public String getMoney() {
            return money;
        }

        private String money;

        public int getClassX() {
            return classX;
        }

        public void setClassX(int classX) {
            this.classX = classX;
        }

        public int getCourses() {
            return courses;
        }

        public void setCourses(int courses) {
            this.courses = courses;
        }

        public int getSignedCoach() {
            return signedCoach;
        }

        public void setSignedCoach(int signedCoach) {
            this.signedCoach = signedCoach;
        }

        public int getSignedStudent() {
            return signedStudent;
        }

        public void setSignedStudent(int signedStudent) {
            this.signedStudent = signedStudent;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        /**
         * allrefund is also declared below its accessors and is held as a String, so callers must
         * parse it before doing arithmetic.
         */
        public String getAllrefund() {
            return allrefund;
        }

        public void setAllrefund(String allrefund) {
            this.allrefund = allrefund;
        }

        private String allrefund;


    }
}
