/*
 * Response whose data is a list of entries, each with iden, name, addr, time and num strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ExamInfo extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * num is a string, so callers parse it before using it as a number; nothing here guarantees it
     * is numeric.
     */
    public static class DataBean {
        private String iden;
        private String name;
        private String addr;
        private String time;
        private String num;

        public String getIden() {
            return iden;
        }

        public String getName() {
            return name;
        }

        public String getAddr() {
            return addr;
        }

        public String getTime() {
            return time;
        }

        public String getNum() {
            return num;
        }
    }
}
