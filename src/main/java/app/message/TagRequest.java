/*
 * Builds a type-3 packet for a tag request from its persisted message id and an optional content
 * string.
 */
package app.message;

import cn.jpush.proto.model.TagBody;
import cn.jpush.proto.model.TagBodyBuilder;
import cn.jpush.proto.model.TagContent;
import persist.Persisted;

public class TagRequest extends Action {
	/**
	 * Fully qualified class name, computed once at class load from the class literal.
	 */
	public static final String className;
	static {
		className = TagRequest.class.getName();
	}
	@Persisted
	long messageId;
	@Persisted
	String content;

	@Override
    final Packet toPacket(final long sequence, final String sessionId) {
		TagBodyBuilder builder = TagBody.newBuilder().setMessageId(messageId);

		// Without content the body carries only the message id; when present, the content string
		// is wrapped in a TagContent value.
		if(content != null)
		{
			builder.setContent(TagContent.newBuilder().setValue(com.google.protobuf.jpush.d_2.a(content)).build());
		}
		
		final TagBody messasge = builder.build();

		return new Packet(3, 1, sequence, sessionId, messasge);
	}
}
