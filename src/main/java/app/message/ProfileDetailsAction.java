/*
 * Action for type 8 that always sends type and level, plus name and description when they are set.
 */
package app.message;

import cn.jpush.a.a.bh_2;
import cn.jpush.a.a.o_2;
import com.google.protobuf.jpush.d_2;

public class ProfileDetailsAction extends Action {

    @json.ActivityLauncher String name;
    @json.ActivityLauncher String description;
    @json.ActivityLauncher int type;
    @json.ActivityLauncher int level;

    @Override
    protected final Packet toPacket(long msgId, String requestId) {
        // type goes to builder method b and level to a; name and description likewise use a and b
        // in that order.
        bh_2 body = o_2.m()
                .b(type)
                .a(level);
        if (name != null) {
            body.a(d_2.a(name));
        }
        if (description != null) {
            body.b(d_2.a(description));
        }
        return new Packet(8, 1, msgId, requestId, body.a());
    }
}
