/*
 * Action for type 31; the body is built by am_2's builder from userId alone, which is 0 unless
 * set.
 */
package app.message;

import cn.jpush.a.a.am_2;

/**
 * 只有用户 ID
 */
public class UserIdAction31 extends Action {

    @json.ActivityLauncher
    long userId;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        am_2 body = am_2.g().a(userId).a();

        return new Packet(31, 1, requestSeq, msgId, body);
    }
}
