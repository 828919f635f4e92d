/*
 * Packs a persisted report request into a type-7 packet; the message id is always set, and the
 * alias and tag only when they are non-null.
 */
package app.message;

import cn.jpush.proto.model.ReportBody;
import cn.jpush.proto.model.ReportBodyBuilder;
import persist.Persisted;

public class ReportRequest extends Action {
	@Persisted
	long messageId;
	@Persisted
	String alias;
	@Persisted
	String tag;

	@Override
	final Packet toPacket(final long sequence, final String sessionId) {
		ReportBodyBuilder builder = ReportBody.newBuilder().setMessageId(messageId);
		if (alias != null) builder.setAlias(com.google.protobuf.jpush.d_2.a(alias));
		if (tag != null) builder.setTag(com.google.protobuf.jpush.d_2.a(tag));
		return new Packet(7, 1, sequence, sessionId, builder.build());
	}
}
