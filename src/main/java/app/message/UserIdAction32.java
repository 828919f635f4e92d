/*
 * Action for type 32 that builds an aw_2 body from userId alone.
 */
package app.message;

import cn.jpush.a.a.aw_2;

public class UserIdAction32 extends Action {

    @json.ActivityLauncher long userId;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        aw_2 body = aw_2.g().a(userId).a();

        return new Packet(32, 1, requestSeq, msgId, body);
    }
}
