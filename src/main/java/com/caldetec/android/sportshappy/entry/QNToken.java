/*
 * Response whose data is a bare string rather than a nested object.
 */
package com.caldetec.android.sportshappy.entry;

public class QNToken extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
