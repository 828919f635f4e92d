/*
 * Builds the outgoing packet for an alias request: the persisted alias, when set, goes into an
 * alias body sent as packet type 23.
 */
package app.message;

import cn.jpush.proto.model.AliasBody;
import cn.jpush.proto.model.AliasBodyBuilder;
import persist.Persisted;

public class AliasRequest extends Action {
	@Persisted
	String alias;

	@Override
	final Packet toPacket(final long sequence, final String sessionId) {
		AliasBodyBuilder builder = AliasBody.newBuilder();
		if (alias != null) builder.setAlias(com.google.protobuf.jpush.d_2.a(alias));
		return new Packet(23, 1, sequence, sessionId, builder.build());
	}
}
