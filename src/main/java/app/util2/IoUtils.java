/*
 * Closes a Closeable quietly: a null argument is skipped and an IOException from close is
 * swallowed.
 */
package app.util2;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * 关闭流，null 和关闭时的异常都忽略
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
