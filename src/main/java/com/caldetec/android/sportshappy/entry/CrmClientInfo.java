/*
 * Response for one client whose data groups four parts: messagedata with summary fields,
 * infomationdata split into basemessage, moremessage and salemessage, and the followdata and
 * trydata lists. The data object and every nested class implement Serializable, so the whole tree
 * can go through Java serialization, for example as an Intent extra. Nothing here makes the outer
 * response object serializable. Apart from setPhone, all fields have getters only.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;
import java.util.List;

public class CrmClientInfo extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Each field type here and below must stay Serializable, since a field of any other type
     * raises NotSerializableException when this object is serialized. No serialVersionUID is
     * declared, so the default id derives from the class shape, and changing fields breaks reading
     * objects serialized before the change.
     */
    public static class DataBean implements Serializable {
        private MessagedataBean messagedata;
        private InfomationdataBean infomationdata;
        private List<FollowdataBean> followdata;
        private List<TrydataBean> trydata;

        public MessagedataBean getMessagedata() {
            return messagedata;
        }

        public InfomationdataBean getInfomationdata() {
            return infomationdata;
        }

        public List<FollowdataBean> getFollowdata() {
            return followdata;
        }

        public List<TrydataBean> getTrydata() {
            return trydata;
        }

        /**
         * name, phone and ava repeat fields of basemessage, but the two are separate objects with
         * separate values.
         */
        public static class MessagedataBean implements Serializable {
            private String name;
            private String age;
            private String gen;
            private String ava;
            private String status;
            private String phone;

            public String getName() {
                return name;
            }

            public String getAge() {
                return age;
            }

            public String getGen() {
                return gen;
            }

            public String getAva() {
                return ava;
            }

            public String getStatus() {
                return status;
            }

            public String getPhone() {
                return phone;
            }

            /**
             * Changes only this object's phone; basemessage keeps its own phone, so the two can
             * disagree after a call.
             */
            public void setPhone(String phone) {
                this.phone = phone;
            }
        }

        /**
         * Groups the details into three sub-objects, any of which is null if never set.
         */
        public static class InfomationdataBean implements Serializable {
            private BasemessageBean basemessage;
            private MoremessageBean moremessage;
            private SalemessageBean salemessage;

            public BasemessageBean getBasemessage() {
                return basemessage;
            }

            public MoremessageBean getMoremessage() {
                return moremessage;
            }

            public SalemessageBean getSalemessage() {
                return salemessage;
            }

            /**
             * birthday and sex are kept as raw strings with no format check here.
             */
            public static class BasemessageBean implements Serializable {
                private String name;
                private String phone;
                private String birthday;
                private String sex;
                private String weixin_name;
                private String ava;

                public String getName() {
                    return name;
                }

                public String getPhone() {
                    return phone;
                }

                public String getBirthday() {
                    return birthday;
                }

                public String getSex() {
                    return sex;
                }

                public String getWeixin_name() {
                    return weixin_name;
                }

                public String getAva() {
                    return ava;
                }
            }

            public static class MoremessageBean implements Serializable {
                private String baba_name;
                private String mama_name;
                private String school_name;
                private String class_name;

                public String getBaba_name() {
                    return baba_name;
                }

                public String getMama_name() {
                    return mama_name;
                }

                public String getSchool_name() {
                    return school_name;
                }

                public String getClass_name() {
                    return class_name;
                }
            }

            /**
             * All four fields are plain strings, and nothing here ties them to the option lists in
             * other responses.
             */
            public static class SalemessageBean implements Serializable {
                private String campus;
                private String source;
                private String staff;
                private String status;

                public String getCampus() {
                    return campus;
                }

                public String getSource() {
                    return source;
                }

                public String getStaff() {
                    return staff;
                }

                public String getStatus() {
                    return status;
                }
            }
        }

        /**
         * count, like every value in these beans, is a string and has to be parsed before any
         * arithmetic.
         */
        public static class FollowdataBean implements Serializable {
            private String name;
            private String time;
            private String count;

            public String getName() {
                return name;
            }

            public String getTime() {
                return time;
            }

            public String getCount() {
                return count;
            }
        }

        /**
         * Unlike FollowdataBean, each entry has an id, so trydata rows can be told apart by id.
         */
        public static class TrydataBean implements Serializable {
            private String id;
            private String title;
            private String time;
            private String status;
            private String count;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getStatus() {
                return status;
            }

            public String getCount() {
                return count;
            }
        }
    }
}
