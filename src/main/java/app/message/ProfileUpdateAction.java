/*
 * Action for type 5 that always sends userId and mode, and sends alias, tag and extra only when
 * each is non-null.
 */
package app.message;

import cn.jpush.a.a.av_2;
import com.google.protobuf.jpush.d_2;

public class ProfileUpdateAction extends Action {

    @json.ActivityLauncher long userId;
    @json.ActivityLauncher String alias;
    @json.ActivityLauncher String tag;
    @json.ActivityLauncher int mode;
    @json.ActivityLauncher String extra;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        // The builder comes from cn.jpush.a.a.d_2; the imported d_2 with the same simple name is a
        // different class, applied only to the strings.
        av_2 body = cn.jpush.a.a.d_2.m().a(userId)
                .a(mode);
        if (alias != null) {
            body.a(d_2.a(alias));
        }
        if (tag != null) {
            body.b(d_2.a(tag));
        }
        if (extra != null) {
            body.c(d_2.a(extra));
        }

        return new Packet(
                5, 1, requestSeq, msgId, body.a());
    }
}
