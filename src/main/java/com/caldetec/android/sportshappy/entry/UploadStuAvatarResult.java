/*
 * Response model that carries one url string inside data; the field names must match the response
 * keys.
 */
package com.caldetec.android.sportshappy.entry;

public class UploadStuAvatarResult extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
