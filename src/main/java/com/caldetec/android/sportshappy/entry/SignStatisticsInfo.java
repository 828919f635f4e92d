/*
 * Carries sign-in statistics as a list of DataBean entries, one per session. Each entry holds its
 * counts, its rate, its place and club, and three lists of SignstudentBean students. All three
 * levels implement Serializable: serializing the outer object also writes every nested element,
 * and an element that is not Serializable makes writeObject throw NotSerializableException.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;
import java.util.List;

public class SignStatisticsInfo extends BaseBean implements Serializable {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One statistics entry. The signed and unsigned counts are ints, so a key absent from the JSON
     * leaves them at 0, and that cannot be told apart from a real zero.
     */
    public static class DataBean implements Serializable{

        private int signed;
        private int unsigned;
        /**
         * The rate arrives as text. Nothing in this class computes it from signed and unsigned or
         * keeps it consistent with them.
         */
        private String attendenceRate;
        private String classtime;
        private String addr;
        private String clubName;
        /**
         * signstudent, weidao and leave share one element type, so code that shows one student can
         * take an entry from any of the three lists.
         */
        private List<SignstudentBean> signstudent;
        private List<SignstudentBean> weidao;
        private List<SignstudentBean> leave;

        public String getClubName() {
            return clubName;
        }

        public void setClubName(String clubName) {
            this.clubName = clubName;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public int getSigned() {
            return signed;
        }

        public void setSigned(int signed) {
            this.signed = signed;
        }

        public int getUnsigned() {
            return unsigned;
        }

        public void setUnsigned(int unsigned) {
            this.unsigned = unsigned;
        }

        public String getAttendenceRate() {
            return attendenceRate;
        }

        public void setAttendenceRate(String attendenceRate) {
            this.attendenceRate = attendenceRate;
        }

        public String getClasstime() {
            return classtime;
        }

        public void setClasstime(String classtime) {
            this.classtime = classtime;
        }

        public List<SignstudentBean> getSignstudent() {
            return signstudent;
        }

        public void setSignstudent(List<SignstudentBean> signstudent) {
            this.signstudent = signstudent;
        }

        public List<SignstudentBean> getWeidao() {
            return weidao;
        }

        public void setWeidao(List<SignstudentBean> weidao) {
            this.weidao = weidao;
        }

        public List<SignstudentBean> getLeave() {
            return leave;
        }

        public void setLeave(List<SignstudentBean> leave) {
            this.leave = leave;
        }

        /**
         * One student row with realname, mobile, keci and avatar, all kept as strings exactly as
         * received.
         */
        public static class SignstudentBean implements Serializable{

            private String realname;
            private String mobile;
            private String keci;
            private String avatar;

            public String getRealname() {
                return realname;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getKeci() {
                return keci;
            }

            public void setKeci(String keci) {
                this.keci = keci;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
