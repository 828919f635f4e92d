/*
 * Action for type 2 whose body holds the message text when it is set.
 */
package app.message;

import cn.jpush.a.a.ap_2;
import cn.jpush.a.a.bn_2;
import com.google.protobuf.jpush.d_2;

public class MessageAction extends Action {

    @json.ActivityLauncher String message;

    @Override
    final Packet toPacket(long requestSeq, String msgId){
        ap_2 body = bn_2.e();

        // A null message leaves that field unset.
        if(message != null){
            body.a(d_2.a(message));
        }

        return new Packet(2, 1, requestSeq, msgId, body.a());
    }
}
