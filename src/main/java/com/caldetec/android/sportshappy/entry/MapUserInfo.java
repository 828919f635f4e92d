/*
 * Response whose data is a list of users, each a uid, name and avatar string, with getters only.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class MapUserInfo extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String name;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
