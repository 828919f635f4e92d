/*
 * Action for type 1 that always sends kind, and sends title, body and extra only when each is
 * non-null.
 */
package app.message;

import cn.jpush.a.a.an_2;
import cn.jpush.a.a.bl_2;
import com.google.protobuf.jpush.d_2;

public class TitledAction extends Action {
    @json.ActivityLauncher String title;
    @json.ActivityLauncher String body;
    @json.ActivityLauncher
    int kind;
    @json.ActivityLauncher String extra;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        // The local named body shadows the body field, so the field is reached through this.body
        // below.
        an_2 body = bl_2.k().a(this.kind);
        if (this.title != null) {
            body.a(d_2.a(this.title));
        }

        if (this.body != null) {
            body.b(d_2.a(this.body));
        }

        if (this.extra != null) {
            body.c(d_2.a(this.extra));
        }

        return new Packet(1, 1, requestSeq, msgId, body.a());
    }
}
