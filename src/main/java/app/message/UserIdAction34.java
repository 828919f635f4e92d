/*
 * Action for type 34 that builds an au_2 body from userId alone.
 */
package app.message;

import cn.jpush.a.a.au_2;

public class UserIdAction34 extends Action {

    @json.ActivityLauncher long userId;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        au_2 body = au_2.g().a(userId).a();

        return new Packet(34, 1, requestSeq, msgId, body);
    }
}
