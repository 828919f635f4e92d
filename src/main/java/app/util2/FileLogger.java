/*
 * Appends one timestamped line per call to log.txt in a folder under external storage, creating
 * the folder on first use.
 */
package app.util2;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志追加到 SD 卡上 dir 目录下的 log.txt
 */
public class FileLogger {

    public static void write(String tag, String msg, String dir) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // When the folder is missing and cannot be created, the message is dropped without any
        // error.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            // The true flag opens the file in append mode, so earlier lines stay; each line reads
            // as time, tag, colon, message.
            FileWriter writer = new FileWriter(new File(folder, "log.txt"), true);
            writer.write(time + " " + tag + ": " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
