/*
 * Serializable response that carries only a MsgData status message, for replies that return no
 * data payload.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;

public class Response implements Serializable {
    private MsgData msg;

    public MsgData getMsg() {
        return msg;
    }

    public void setMsg(MsgData msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "Response{" +
                "msg=" + msg +
                '}';
    }
}
