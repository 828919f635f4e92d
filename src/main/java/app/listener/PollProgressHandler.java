/*
 * Polls native filter-parsing progress on its looper and relays it to the engine's filterCallback.
 * Message 100 starts polling by sending 101. Each 101 reads UtilityAdapter.FilterParserInfo(4),
 * reports the value and reschedules itself every 200 ms until the value reaches 100 or -1. Message
 * 103 ends with onFinish(-1).
 */
package app.listener;

import android.os.Handler;
import android.os.Message;

import com.yixia.videoeditor.adapter.UtilityAdapter;

final class PollProgressHandler extends Handler {

    final VideoProcessEngine owner;

    PollProgressHandler(VideoProcessEngine mVE) {
        this.owner = mVE;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 100:
            sendEmptyMessage(101);
            break;
        case 101:
            int progress = UtilityAdapter
                    .FilterParserInfo(4);
            owner.filterCallback.onProgress(progress);
            // Example: 40 is reported and polled again after 200 ms. A value of -1 calls
            // onFinish(-1), while 100 or more calls onStart rather than onFinish; both stop
            // polling.
            if (progress == -1) {
                owner.filterCallback.onFinish(progress);
            } else if (progress < 100) {
                sendEmptyMessageDelayed(101, 200);
            } else {
                owner.filterCallback.onStart();
            }
            break;
        case 103:
            owner.filterCallback.onFinish(-1);
            break;
        }

        super.handleMessage(msg);
    }

}
