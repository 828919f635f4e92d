/*
 * Action for type 9 that builds an s_2 body from userId alone.
 */
package app.message;

import cn.jpush.a.a.s_2;

public class UserIdAction9 extends Action {

    @json.ActivityLauncher long userId;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        s_2 body = s_2.e().a(userId).a();

        return new Packet(9, 1, requestSeq, msgId, body);
    }
}
