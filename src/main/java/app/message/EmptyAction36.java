/*
 * Fieldless action for type 36, whose body comes straight from as_2.g().a().
 */
package app.message;

import cn.jpush.a.a.as_2;

public class EmptyAction36 extends Action {

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        as_2 body = as_2.g().a();

        return new Packet(36, 1, requestSeq, msgId, body);
    }
}
