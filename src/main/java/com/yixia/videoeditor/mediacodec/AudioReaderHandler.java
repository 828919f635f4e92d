/*
 * A Handler holding an audio reader reference; handleMessage is empty, so every message it
 * receives is ignored.
 */
package com.yixia.videoeditor.mediacodec;

import android.os.Handler;
import android.os.Message;

class AudioReaderHandler extends Handler {
    final AndroidMediaCodecAudioReader reader;

    private AudioReaderHandler(AndroidMediaCodecAudioReader r) {
        super();
        reader = r;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
