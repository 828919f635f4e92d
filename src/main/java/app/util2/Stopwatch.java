/*
 * Measures wall-clock milliseconds between start and stop and logs the difference at verbose level
 * under the given tag. Call start, then stop, before logElapsed.
 */
package app.util2;

import android.util.Log;

public class Stopwatch {

    private String tag;

    private long startTime;

    private long endTime;


    public Stopwatch(String tag) {
        this.tag = tag;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        endTime = System.currentTimeMillis();
    }

    public void logElapsed() {
        Log.v(tag, "usedTime:" + (endTime - startTime) + "ms");
    }
}
