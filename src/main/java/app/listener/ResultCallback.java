/*
 * Receives a loaded raw list through onLoaded and a separate completion signal.
 */
package app.listener;

import java.util.ArrayList;

public interface ResultCallback {
    void onLoaded(ArrayList queue);
    void onFinished();
}
