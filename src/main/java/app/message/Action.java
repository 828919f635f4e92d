/*
 * Maps a numeric action code and a JSON string to a concrete Action subclass, then turns that
 * instance into a request. create picks the subclass and hands it and the JSON to the shared gson
 * object. buildRequest pairs requestSeq with the Packet that the subclass's toPacket builds from
 * timestamp and the caller's id. Each subclass shown uses its create code as its packet type.
 */
package app.message;

import com.google.gson.jpush.ab_2;
import net.M3u8Downloader;

public abstract class Action {

    /**
     * Printed before the code number when create meets an unsupported code.
     */
    private static final String logPrefix = decode("");

    /**
     * 请求 ID
     */
    @json.ActivityLauncher
    protected long requestSeq = 0;

    /**
     * 时间戳
     */
    @json.ActivityLauncher
    protected long timestamp = 0;

    /**
     * Shared by every create call.
     */
    protected static com.google.gson.jpush.s_2 gson = new ab_2().a().b();

    // 按位置异或还原字符串
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; index 7
        // gives 7 % 5 = 2 and so key 100.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    /**
     * Codes of 0 or below, 13 to 17, 20 to 22, 24 to 30 and above 36 have no subclass here.
     */
    public static Action create(String json, int action) {
        Class actionClass;
        switch (action) {
            case 1:
                actionClass = TitledAction.class;
                break;
            case 2:
                actionClass = MessageAction.class;
                break;
            case 3:
                actionClass = Type3Action.class;
                break;
            case 4:
                actionClass = ContentAction.class;
                break;
            case 5:
                actionClass = ProfileUpdateAction.class;
                break;
            case 6:
                actionClass = UserIdAction6.class;
                break;
            case 7:
                actionClass = Type7Action.class;
                break;
            case 8:
                actionClass = ProfileDetailsAction.class;
                break;
            case 9:
                actionClass = UserIdAction9.class;
                break;
            case 10:
                actionClass = IdListPairAction.class;
                break;
            case 11:
                actionClass = IdListCountAction.class;
                break;
            case 12:
                actionClass = Type12Action.class;
                break;
            case 18:
                actionClass = ListIdsAction.class;
                break;
            case 19:
                actionClass = IdListAction19.class;
                break;
            case 23:
                actionClass = Type23Action.class;
                break;

            case 31:
                actionClass = UserIdAction31.class;
                break;
            case 32:
                actionClass = UserIdAction32.class;
                break;
            case 33:
                actionClass = UserIdAction33.class;
                break;

            case 34:
                actionClass = UserIdAction34.class;
                break;

            case 35:
                actionClass = ConnectionStateAction.class;
                break;

            case 36:
                actionClass = EmptyAction36.class;
                break;

            // Unsupported codes return null, so callers must check the result before calling
            // buildRequest.
            default:
                System.out.println(logPrefix + action);
                return null;
        }

        // gson.a gets the JSON text and the chosen class, and its result is cast to Action.
        return (Action) gson.a(json, actionClass);
    }

    /**
     * timestamp goes into the packet while requestSeq goes to M3u8Downloader beside it; both are 0
     * unless set.
     */
    public final M3u8Downloader buildRequest(String id) {
        return new M3u8Downloader(requestSeq, toPacket(timestamp, id));
    }

    /**
     * Each shown implementation passes these on as the Packet's timestamp and text.
     */
    abstract Packet toPacket(long timestamp, String id);
}
