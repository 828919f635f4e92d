/*
 * Adds a null-safe success test on the inherited response message.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 接口返回的基类：msg 之外各子类自带 data
 */
public class BaseBean extends Response {

    public boolean isOK() {
        return getMsg() != null && getMsg().isSuccess();
    }
}
