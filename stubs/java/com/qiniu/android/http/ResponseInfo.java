package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu SDK's upload result (see UploadManager): the HTTP status and, on failure, the error.
 */
public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
