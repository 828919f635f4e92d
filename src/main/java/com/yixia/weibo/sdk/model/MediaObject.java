/*
 * Holds a recording as an ordered list of parts, and sums each part's end minus start into the
 * total duration.
 */
package com.yixia.weibo.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次录制：按顺序的若干段（ProgressView 按段画进度条）
 */
public class MediaObject {
    private final List<MediaPart> parts = new ArrayList<MediaPart>();

    /** 所有段 */
    public List<MediaPart> p() {
        return parts;
    }

    /** 总时长（毫秒），所有段之和 */
    public int i() {
        // Parts flagged r still count here; for example, parts at 0–1500 and 1500–4000 ms give
        // 1500 + 2500 = 4000.
        int duration = 0;
        for (MediaPart part : parts) {
            duration += part.d();
        }
        return duration;
    }

    /** 录制的一段 */
    public static class MediaPart {
        /** 开始、结束时间（毫秒） */
        public long startTime;
        public long endTime;
        /** 已标记删除（回删时先标记再删） */
        public boolean r;

        /** 这一段的时长（毫秒） */
        public int d() {
            // The span in milliseconds must fit in an int.
            return (int) (endTime - startTime);
        }
    }
}
