/*
 * Handler on a caller-supplied looper for app lifecycle commands. Message 100 calls
 * AppManager.onRestart(), and message 101 kills the current process. Other codes are ignored.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

final class RestartHandler extends Handler {

    RestartHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 100:
            AppManager.onRestart();
            break;
        case 101:
            Process.killProcess(Process.myPid());
            break;
        }
    }
}
