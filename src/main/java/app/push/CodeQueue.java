/*
 * Keeps integer codes in one static first-in first-out queue shared by the whole process, with
 * offer, poll, size and membership operations, which PushStore forwards to.
 */
package app.push;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 推送编码队列
 */
public final class CodeQueue {

    /**
     * Returns 0 when the queue is empty, so callers cannot tell an empty queue from a stored code
     * of 0.
     */
    public static int pollCode() {
        int result = 0;
        if (codes.size() > 0) {
            result = codes.poll();
        }
        return result;
    }

    public static boolean offerCode(int code) {
        return codes.offer(code);
    }

    public static int size() {
        return codes.size();
    }

    public static boolean containsCode(int code) {
        return codes.contains(code);
    }

    private static Queue<Integer> codes = new LinkedList<Integer>();
}
