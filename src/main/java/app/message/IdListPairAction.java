/*
 * Action for type 10 sending userId, the ids list and its size, in that builder order.
 */
package app.message;

import cn.jpush.a.a.m_2;
import java.util.List;

public class IdListPairAction extends Action {

    @json.ActivityLauncher
    long userId;
    @json.ActivityLauncher
    List<Long> ids;

    @Override
    protected final Packet toPacket(long requestSeq, String msgId) {
        // A null ids list fails at size() after it has already been handed to the builder.
        m_2 body = m_2.g().a(userId)
                .a(this.ids)
                .a(this.ids.size()).a();

        return new Packet(10, 1, requestSeq, msgId, body);
    }
}
