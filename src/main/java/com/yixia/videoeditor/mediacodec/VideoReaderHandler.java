/*
 * Runs on the reader thread's Looper and maps message codes to reader calls, matching the reader's
 * MSG_ constants. Code 0 seeks and reports with kind 0; 1 prepares and enables decoding on
 * success; 2 renders and reports frames; 3 sets up the decoder.
 */
package com.yixia.videoeditor.mediacodec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class VideoReaderHandler extends Handler {
    final AndroidMediaCodecVideoReader reader;
    private static final String TAG = "VideoReaderHandler";

    VideoReaderHandler(AndroidMediaCodecVideoReader r,Looper looper) {
        super(looper);
        reader = r;
    }

    @Override
    public void handleMessage(Message msg) {
		switch(msg.what) {
			case 0: {
				Log.e(TAG, "mcsrc seek frame massage!");
				reader.decodeEnabled = false;
				// arg1 is an int, so targets above 2,147,483,647 µs, about 35.8 minutes, cannot be
				// sent.
				int ret = reader.renderFrameAt(msg.arg1);
				reader.notifyVideoFrame(reader.readerId, reader.streamId, reader.lastRenderedPtsUs, 0, ret);
				break;
			}
			case 1: {
				Log.e(TAG, "mcsrc prepare  massage!");
				int ret = reader.preparePlayback(msg.arg1);
				if (ret == 0) {
					reader.decodeEnabled = true;
				}
				break;
			}
			case 2: {
				Log.e(TAG, "mcsrc get next frame massage!");
				reader.resumeDecoding();
				int ret = 0;
				// Every result is reported, including the final EOF or error, and the loop goes on
				// only while results are OK and decoding is not paused.
				do {
					ret = reader.renderNextFrame();
					reader.notifyVideoFrame(reader.readerId, reader.streamId, reader.lastRenderedPtsUs, 1, ret);
				} while (ret == 0 && reader.decodeEnabled);
				break;
			}
			case 3: {
				Log.e(TAG, "mcsrc setup decoder massage!");
				reader.setupDecoder();
				break;
			}
			default: {
				Log.e(TAG, "mcsrc invalid message!");
			}
		}
    }
}
