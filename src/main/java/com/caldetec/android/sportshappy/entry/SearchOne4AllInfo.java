/*
 * Response whose data is a list of students with student_uid, name, avatar, cagegory and an isadd
 * flag. Unlike most beans here, every field has a setter, so entries can be edited in place.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;
import java.util.List;

public class SearchOne4AllInfo extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable with no declared serialVersionUID, so it can be passed in a Bundle, and field
     * changes alter the default version id.
     */
    public static class DataBean implements Serializable {
        private String student_uid;
        private String name;
        private String avatar;
        private String cagegory;
        /**
         * Primitive, so it is false until set and never null.
         */
        private boolean isadd;

        public String getStudent_uid() {
            return student_uid;
        }

        public void setStudent_uid(String student_uid) {
            this.student_uid = student_uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCagegory() {
            return cagegory;
        }

        public void setCagegory(String cagegory) {
            this.cagegory = cagegory;
        }

        public boolean isIsadd() {
            return isadd;
        }

        public void setIsadd(boolean isadd) {
            this.isadd = isadd;
        }
    }
}
