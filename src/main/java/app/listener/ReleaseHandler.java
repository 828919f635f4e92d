/*
 * Handler that releases an HttpDownloader: message 0 calls owner.release() and then notifies
 * owner.listener.onReleased(). Other message codes are ignored.
 */
package app.listener;

import android.os.Handler;
import android.os.Message;

final class ReleaseHandler extends Handler {
    final HttpDownloader owner;

    ReleaseHandler(HttpDownloader httpDownloader) {
        this.owner = httpDownloader;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.release();
                owner.listener.onReleased();
                break;
        }
    }
}
