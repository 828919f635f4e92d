/*
 * Response model with one integer messagenumber inside data; if the key is missing, the value
 * stays 0.
 */
package com.caldetec.android.sportshappy.entry;

public class UsableSmsNumInfo extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int messagenumber;

        public int getMessagenumber() {
            return messagenumber;
        }
    }
}
