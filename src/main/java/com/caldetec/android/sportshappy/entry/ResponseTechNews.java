/*
 * Response carrying an array of TechNews items and a MsgData status. Its toString lists every item
 * through Arrays.toString, which prints null when the array is missing.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.Arrays;

/**
 * 获取技术资源分享新闻的返回对象。
 *
 */

public class ResponseTechNews {
    private TechNews[]  data;
    private MsgData     msg;

    public TechNews[] getData() {
        return data;
    }

    public void setData(TechNews[] data) {
        this.data = data;
    }

    public MsgData getMsg() {
        return msg;
    }

    public void setMsg(MsgData msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ResponseTechNews{" +
                "data=" + Arrays.toString(data) +
                ", msg=" + msg +
                '}';
    }
}
