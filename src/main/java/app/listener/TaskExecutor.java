/*
 * Runs keyed background tasks on a fixed pool of six DownloadThreadFactory threads. It keeps each
 * task's Future in a map by key, so the task can be checked or cancelled later. Submitting under
 * an existing key replaces the stored Future without cancelling the earlier task.
 */
package app.listener;

import com.yixia.weibo.sdk.download.DownloadThreadFactory;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutor {
    private static final ThreadFactory threadFactory = new DownloadThreadFactory();

    private ThreadPoolExecutor executor;
    private boolean running = false;
    private HashMap<String, Future<?>> futures;

    public TaskExecutor() {
        futures = new HashMap<String, Future<?>>(6);
        // Core and maximum sizes are both 6 and the queue is unbounded, so extra tasks wait in
        // line rather than being rejected.
        executor = new ThreadPoolExecutor(6, 6, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
    }

    public final void submit(Runnable command, String key) {
        synchronized (this) {
            // Passing command as the result makes the Future's value the runnable itself.
            futures.put(key, executor.submit(command, command));
        }
    }

    public final boolean isBusy() {
        synchronized (this) {
            // running starts false and nothing in this class changes it, so this reports whether
            // any pool thread is currently executing.
            return !running && executor.getActiveCount() > 0;
        }
    }

    public final boolean contains(String key) {
        return (futures == null) ? false : futures.containsKey(key);
    }

    public final boolean cancel3(String key) {
        if (futures.containsKey(key)) {
            // cancel(true) interrupts a running task's thread and returns false if the task
            // already completed. The key is removed either way.
            boolean cancel = futures.get(key).cancel(true);
            futures.remove(key);
            return cancel;
        }
        return false;
    }
}
