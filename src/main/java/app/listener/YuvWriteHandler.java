/*
 * Writes recorded YUV frames into media parts on a background looper and finishes a part once
 * frames stop arriving. Message 1 writes a frame arg2 times into part arg1. Message 2 writes one
 * buffer through part.a. Message 3 finishes part arg1 with e(), postponing itself while that part
 * received a frame within the last second. Parts come from recorder.mediaObject.c(index), and a
 * missing media object or part is skipped.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.util.ToastUtils;

import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

import java.io.IOException;

final class YuvWriteHandler extends Handler {

    public YuvWriteHandler(VideoRecorder mediaRecorder, Looper l) {
        super(l);
        recorder = mediaRecorder;
    }

    @Override
    public final void handleMessage(Message msg) {
        int index = msg.arg1;// 视频段的ID
        byte[] array;
        switch (msg.what) {
        case 1:
            // 保存视频YUV数据
            int state = msg.arg2;
            array = (byte[]) msg.obj;
            if (recorder.mediaObject != null) {
                MediaPart part = recorder.mediaObject.c(index);
                if (part != null && part.u != null) {
                    // Example: arg2 of 3 writes the same array three times, and arg2 of 0 writes
                    // nothing. The first IOException is logged and stops the remaining writes.
                    for (int j = 0; j < state; j++) {
                        try {
                            part.b(array);
                        } catch (IOException ex) {
                            ToastUtils.logError(
                                    "MediaRecorder",
                                    "save_yuv", ex);
                            break;
                        }
                    }
                    // Recording the index and time lets a queued message 3 for this part see
                    // recent activity and postpone itself.
                    if (!part.w && this.hasMessages(3)) {
                        // 已有待处理的消息3时，延后一秒重新发送
                        lastFrameIndex = index;
                        lastFrameTime = SystemClock.uptimeMillis();
                    }
                }
            }
            break;
        case 2:
            // 保存YUV数据
            if (recorder.mediaObject != null) {
                MediaPart part;
                part = recorder.mediaObject.c(index);
                if (part != null) {
                    try {
                        part.a((byte[]) msg.obj);
                    } catch (IOException ex) {
                        ToastUtils.logError(
                                "MediaRecorder",
                                "save_yuv", ex);
                    }
                }
            }
            break;
        case 3:
            long quiet = SystemClock.uptimeMillis() - lastFrameTime;
            // Example: a frame for part 2 at t=5000 and message 3 for part 2 at t=5300 give quiet
            // 300, so message 3 is resent after 700 ms. The part is finished once a full second
            // passes with no tracked frame.
            if (index == lastFrameIndex && quiet < 1000) {
                sendMessageDelayed(
                        obtainMessage(3, index, 0), 1000 - quiet);// 注意上面的参数消息的生成，别传错消息
                break;
            }
            if (recorder.mediaObject != null) {
                MediaPart part = recorder.mediaObject.c(index);
                if (part != null) {
                    part.e();
                }
            }
            break;
        }
        super.handleMessage(msg);
    }

    final VideoRecorder recorder;

    private int lastFrameIndex = -1;

    /**
     * Uptime of the last tracked frame, compared against the current time by message 3.
     */
    private long lastFrameTime;
}
