package com.yixia.weibo.sdk.model;

/**
 * 一个特效（主题、滤镜、音乐）；SelectCallback 只传递它，成员随用到它的引擎类一起补上
 */
public class VideoEffectModel {
}
