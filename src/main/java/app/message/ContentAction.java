/*
 * Action for type 4 that sends userId and, when present, content inside a nested bg_2 body.
 */
package app.message;

import cn.jpush.a.a.ag_2;
import cn.jpush.a.a.be_2;
import cn.jpush.a.a.bg_2;
import com.google.protobuf.jpush.d_2;

public class ContentAction extends Action {

    @json.ActivityLauncher long userId;
    @json.ActivityLauncher String content;

    @Override
    final Packet toPacket(long timestamp, String text) {
        ag_2 body = be_2.i().a(userId);
        // A null content leaves the nested part out.
        if (content != null) {
            body.a(bg_2.i().a(d_2.a(content)).a());
        }
        return new Packet(4, 1, timestamp, text, body.a());
    }
}
