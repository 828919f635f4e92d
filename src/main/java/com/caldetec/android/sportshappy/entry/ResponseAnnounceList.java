/*
 * Response pairing a MsgData status with an Announcement payload; both are read-only to callers.
 */
package com.caldetec.android.sportshappy.entry;

public class ResponseAnnounceList {
    private MsgData         msg;
    private Announcement    data;

    public MsgData getMsg() {
        return msg;
    }

    public Announcement getData() {
        return data;
    }
}
