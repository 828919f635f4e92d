/*
 * Response pairing a MsgData status with a NewPostNum payload for the count of new posts. Both
 * fields have getters and setters, and toString prints both.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 获取新发帖数量的返回对象
 *
 */

public class ResponseNewPostNum {
    private MsgData     msg;
    private NewPostNum  data;

    @Override
    public String toString() {
        return "ResponseNewPostNum{" +
                "msg=" + msg +
                ", data=" + data +
                '}';
    }

    public NewPostNum getData() {
        return data;
    }

    public void setData(NewPostNum data) {
        this.data = data;
    }

    public MsgData getMsg() {
        return msg;
    }

    public void setMsg(MsgData msg) {
        this.msg = msg;
    }
}
