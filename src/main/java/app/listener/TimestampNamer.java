/*
 * Turns millisecond timestamps into yyyyMMdd_HHmmss names, adding a counter suffix for repeats
 * within one second. Example: calls at 12:00:05.100, .400 and .900 give ..._120005, ..._120005_1
 * and ..._120005_2. A call at 12:00:06 resets the counter and adds no suffix.
 */
package app.listener;

import java.text.SimpleDateFormat;
import java.util.Date;

//按时间生成名称，同一秒内追加序号
final class TimestampNamer {
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private long lastTime;
    private int sequence;

    public final String format(long time) {
        Date date = new Date(time);
        String s = formatter.format(date);
        if ((time / 1000) == (lastTime / 1000)) {
            sequence++;
            s = new StringBuilder(String.valueOf(s)).append("_").append(
                    sequence).toString();
        } else {
            lastTime = time;
            sequence = 0;
        }

        return s;
    }
}
