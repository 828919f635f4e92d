/*
 * Action for type 6; userId is given to h_2's builder, which is finished with a() inside the
 * Packet call.
 */
package app.message;

import cn.jpush.a.a.az_2;
import cn.jpush.a.a.h_2;

public class UserIdAction6 extends Action {

    @json.ActivityLauncher
    long userId;

    @Override
    final Packet toPacket(long timestamp, String text) {
        az_2 body = h_2.e().a(this.userId);
        return new Packet(6, 1, timestamp, text, body.a());
    }
}
