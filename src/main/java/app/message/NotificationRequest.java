/*
 * Turns a persisted notification request into a type-12 packet whose body carries the message id
 * plus an optional alias and tag.
 */
package app.message;

import cn.jpush.proto.model.NotificationBody;
import cn.jpush.proto.model.NotificationBodyBuilder;
import persist.Persisted;

public class NotificationRequest extends Action {
	@Persisted
	long messageId;
	@Persisted
	String alias;
	@Persisted
	String tag;

	@Override
	final Packet toPacket(final long sequence, final String sessionId) {
		NotificationBodyBuilder builder = NotificationBody.newBuilder().setMessageId(messageId);
		// A null alias or tag is left unset in the body rather than sent as an empty value.
		if (alias != null) builder.setAlias(com.google.protobuf.jpush.d_2.a(alias));
		if (tag != null) builder.setTag(com.google.protobuf.jpush.d_2.a(tag));
		return new Packet(12, 1, sequence, sessionId, builder.build());
	}
}
