/*
 * Action for type 18 whose body holds only the ids list, built through b_2's builder.
 */
package app.message;

import java.util.List;

public class ListIdsAction extends Action {

    @json.ActivityLauncher List<Long> ids;

    @Override
    final Packet toPacket(long requestSeq, String msgId) {
        cn.jpush.a.a.b_2 body = cn.jpush.a.a.b_2.c().a(ids).a();
        return new Packet(18, 1, requestSeq, msgId, body);
    }
}
