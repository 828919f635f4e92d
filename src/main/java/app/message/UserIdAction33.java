/*
 * Action for type 33 that builds an ak_2 body from userId alone.
 */
package app.message;

import cn.jpush.a.a.ak_2;

public class UserIdAction33 extends Action {

    @json.ActivityLauncher long userId;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        ak_2 body = ak_2.g().a(userId).a();

        return new Packet(33, 1, requestSeq, msgId, body);
    }
}
