/*
 * Action for type 11 sending userId, the number of ids and the ids themselves.
 */
package app.message;

import cn.jpush.a.a.q_2;
import java.util.List;

public class IdListCountAction extends Action {

    @json.ActivityLauncher long userId;
    @json.ActivityLauncher List<Long> ids;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {

        // ids must not be null, since size() is called on it.
        q_2 body = q_2.g().a(userId).a(ids.size()).a(ids).a();

        return new Packet(11, 1, requestSeq, msgId, body);
    }
}
