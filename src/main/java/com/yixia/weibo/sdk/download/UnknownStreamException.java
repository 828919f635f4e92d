package com.yixia.weibo.sdk.download;

/**
 * 既不是 m3u8 也不是 http:// 的下载地址
 */
public class UnknownStreamException extends Exception {
}
