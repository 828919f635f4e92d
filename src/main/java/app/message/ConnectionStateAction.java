/*
 * Fieldless action for type 35, whose body comes straight from ai_2.g().a().
 */
package app.message;

import cn.jpush.a.a.ai_2;

public class ConnectionStateAction extends Action {

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        ai_2 body = ai_2.g().a();

        return new Packet(35, 1, requestSeq, msgId, body);
    }
}
