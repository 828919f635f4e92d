/*
 * Routes a decoded server response by its packet type. Replies of types 13 and 14 are rebuilt and
 * posted to a Handler as ResponseEvents keyed by the request sequence. Types 1 and 2 update the
 * stored logged-in flag instead. After the switch, the raw response bytes are written out through
 * SystemUtils, so a caller passes both the decoded holder and the original bytes.
 */
package app.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.ConfigStore;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.SystemUtils;
import cn.jpush.proto.model.ResponseStatus;
import cn.jpush.proto.model.ResultItem;
import cn.jpush.proto.model.ResultList;
import cn.jpush.proto.model.ResultListBuilder;
import cn.jpush.proto.model.ServerReply;
import app.push.ServiceHelper;
import transport.ResponseEvent;
import transport.ResponseHolder;
import transport.ResponseSource;

public final class PacketDispatcher {
	private static final String[] strings;
	
	// XOR-decodes the embedded string table
	static {
		String[] decoded = new String[9];
		String[] encoded = {"", "", "", "", "", "", "", "", ""};
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int i = 0, len = chars.length; ; ++i) {
				chars[i] ^= i % 5 == 0 ? '(' : i % 5 == 1 ? 'O' : i % 5 == 2 ? '\\' : i % 5 == 3 ? '\032' : '\b';

				if (i + 1 >= len) {
					break;
				}
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	/**
	 * The source must be a ResponseHolder or the cast fails; a holder with no packet is logged and
	 * dropped before any state changes or bytes are written.
	 */
	public static void handleResponse(Context context, Handler handler, ResponseSource responseSource, byte[] data) {
		ResponseHolder responseHolder = (ResponseHolder)responseSource;
		Packet packet = responseHolder.getPacket();
		if (packet == null) {
			Logger.error();
			return;
		}
		int type = packet.type;
		long requestSeq = responseHolder.getAction().getRequestSeq();
		Logger.debug(strings[0], strings[6] + type + strings[4] + requestSeq);
		switch (type) {
			default: {
				break;
			}
			case 13: {
				ServerReply reply = (ServerReply)packet.payload;
				new StringBuilder(strings[2]).append(requestSeq).append(strings[1]).append(reply.getKey());
				Logger.info();
				// Copies the reply field by field into a fresh ServerReply before handing it to
				// the handler as message 7501, keyed by the request sequence.
				packet.payload = ServerReply.newBuilder().setKey(reply.getKey()).setValue(reply.getValue()).setFlag(reply.getFlag()).setExtra(reply.getExtra()).build();
				Message.obtain(handler, 7501, new ResponseEvent(requestSeq, packet)).sendToTarget();
				break;
			}
			case 14: {
				PacketDispatcher.handleTagResult(handler, requestSeq, packet);
				break;
			}
			// A zero code means logout succeeded, so the flag is cleared and the service helper is
			// told; any other code is only logged.
			case 2: {
				if (packet.extension.getCode() == 0) {
					Logger.info();
					ConfigStore.setLoggedIn(false);
					ServiceHelper.onLoggedOut(context);
					break;
				}
				Logger.error();
				break;
			}
			// A login reply with a missing status or a nonzero code counts as a failure and clears
			// the logged-in flag.
			case 1: {
				ResponseStatus status = packet.extension;
				if (status != null && status.getCode() == 0) {
					Logger.info();
					ConfigStore.setLoggedIn(true);
					ConfigStore.onLoggedIn();
					break;
				}
				Logger.info();
				ConfigStore.setLoggedIn(false);
				break;
			}
		}
		// Runs after every handled type, including unknown types that fall to the default branch.
		SystemUtils.writeBytes(context, strings[5], strings[3], data);
	}

	/**
	 * Rebuilds the tag result list item by item (key, value, code, sequence) and posts it as
	 * message 7502, which is distinct from the 7501 used for single replies.
	 */
	private static void handleTagResult(Handler handler, long requestSeq, Packet packet) {
		new StringBuilder(strings[7]).append(requestSeq);
		Logger.info();
		ResultList result = (ResultList)packet.payload;
		ResultListBuilder builder = ResultList.newBuilder();
		for (ResultItem item : result.getItems()) {
			new StringBuilder(strings[8]).append(item.getKey());
			Logger.verbose();
			builder.addItem(ResultItem.newBuilder().setKey(item.getKey()).setValue(item.getValue()).setCode(item.getCode()).setSequence(item.getSequence()).build());
		}
		packet.payload = builder.build();
		Message.obtain(handler, 7502, new ResponseEvent(requestSeq, packet)).sendToTarget();
	}

}
