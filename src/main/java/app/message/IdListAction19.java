/*
 * Action for type 19 whose body carries only the ids list, passed whole to f_2's builder.
 */
package app.message;

import cn.jpush.a.a.f_2;
import java.util.List;

public class IdListAction19 extends Action {

    @json.ActivityLauncher List<Long> ids;

    @Override
    final Packet toPacket(long requestId, String requestSeq) {
        f_2 body = f_2.c().a(ids).a();
        return new Packet(19, 1, requestId, requestSeq, body);
    }
}
