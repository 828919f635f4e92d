/*
 * Carries a response's code and text and is Serializable. isSuccess is true only for code 1, so an
 * unset code of 0 counts as failure.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;

/**
 * 返回信息：code 为 1 表示成功，text 为提示文字
 */
public class MsgData implements Serializable {
    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean isSuccess() {
        return code == 1;
    }
}
