/*
 * Turns push-message JSON into message objects and routes them. dispatchPayload parses a payload
 * and reads its message ID and type. For type 2 the payload holds a URL that a FetchThread
 * downloads and feeds back into dispatchPayload. For type 1 it holds a sub-object whose status
 * field selects one of four handler classes. parseMessage builds a cn.jpush.android.data.a_2
 * object from JSON, and saveMessage turns such an object of type 3 or 4 with status 0 into an m_2
 * handler. Rejected input is reported with code 996 through StatusReporter, and every JSON key and
 * message text comes from the static strings table.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.data.m_2;
import cn.jpush.android.data.r_2;
import cn.jpush.android.util.h_2;
import cn.jpush.android.util.s_2;
import cn.jpush.android.util.u_2;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息解析与分发
 * 支持拉取消息
 */
public final class MessageDispatcher {

    /**
     * 解析消息 JSON，生成消息对象
     */
    public static cn.jpush.android.data.a_2 parseMessage(Context context, String content, String server_name, String protocol_version, String msgId) {
        new StringBuilder(strings[11]).append(content);
        h_2.b();
        cn.jpush.android.data.a_2 message = null;
        // 输入参数 context 不允许为 null
        if (context == null) {
            throw new IllegalArgumentException(strings[14]);
        }
        // 消息不能为空
        if (TextUtils.isEmpty(content)) {
            h_2.e();
            StatusReporter.report(strings[1], 996, context);
            return null;
        }
        // parseJson has already reported malformed JSON with strings[3] as the source code, so a
        // null result only needs an early return here.
        JSONObject msgJson = parseJson(context, strings[3], content);
        if (msgJson == null) {
            h_2.b();
            return null;
        }
        // 获取消息 ID
        String msgIdFromJson = msgJson.optString(strings[6], "");
        if (!s_2.a(msgIdFromJson)) {
            msgId = msgIdFromJson;
        }
        // 消息 ID 仍为空时取备用字段
        if (s_2.a(msgId)) {
            msgId = msgJson.optString(strings[4], "");
        }
        new StringBuilder(strings[7]).append(msgId);
        h_2.b();

        {
            // Priority is read only when the flag equals exactly 1. Any other value, including a
            // missing key, leaves notify false and priority 0, whatever the JSON holds.
            boolean notify = (msgJson.optInt(strings[5], 0) == 1);
            // 默认的优先级为 0
            int priority = 0;
            if (notify) {
                priority = msgJson.optInt(strings[15], 0);
            }
            // 填充数据
            message = new cn.jpush.android.data.a_2();
            message.c_4 = msgId;
            message.a = msgJson;
            // The type defaults to 3 when the key is absent, and 3 is one of the two types
            // saveMessage accepts.
            message.b = msgJson.optInt(strings[8], 3);
            message.e = notify;
            message.f = priority;
            message.g = msgJson.optInt(strings[9], 0);
            message.i = msgJson.optString(strings[13], "");
            message.j = msgJson.optString(strings[10], "");
            message.k = msgJson.optString(strings[0], "");
            message.l = msgJson.optString(strings[2], "");
        }


        // 补全填充数据
        message.m = server_name;
        message.n = protocol_version;
        message.d = msgJson.optString(strings[12], "");

        return message;
    }

    /* 用于将 JSON 字符串转换为 JSON 对象 */
    private static JSONObject parseJson(Context context, String srccode, String json) {
        // Returns null for malformed JSON after reporting 996 with srccode, so every caller must
        // check for null.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            h_2.i();
            StatusReporter.report(srccode, 996, context);
        }
        return jsonObject;
    }

    /* 用于抽取 JSON 子对象 */
    public static JSONObject optJsonObject(Context context, String srccode, JSONObject data, String name) {

        // Returns null in three cases. Null data is reported. An empty name is not reported. A
        // value that is missing or JSON null yields null silently, because isNull is true for
        // both. A value that is present but not an object makes getJSONObject throw, and that is
        // reported.
        JSONObject jsonObject = null;
        // 输入参数不能为 null
        if (data == null) {
            h_2.d();
            StatusReporter.report(srccode, 996, context);
            return jsonObject;
        }
        // 名字不能为空
        if (TextUtils.isEmpty(name)) {
            h_2.d();
            return jsonObject;
        }
        try {
            // 该子对象不能为空
            if (!data.isNull(name)) {
                jsonObject = data.getJSONObject(name);
            }
        } catch (JSONException e) {
            h_2.i();
            StatusReporter.report(srccode, 996, context);
        }
        return jsonObject;
    }

    /* 处理已解析的消息对象 */
    public static void saveMessage(Context context, cn.jpush.android.data.a_2 message) {
        // The context is checked, but message is dereferenced without a check, so a null message
        // throws NullPointerException.
        h_2.a();
        // 输入参数不能为 null
        if (context == null) {
            throw new IllegalArgumentException(strings[14]);
        }
        // 判断类型
        int mtype = message.b;
        JSONObject jMsg = message.a;
        String msgid = message.c_4;
        // Only types 3 and 4 go on. Any other type, including the default 3 being overridden by
        // the JSON, is reported and dropped.
        if (mtype != 3 && mtype != 4) {
            new StringBuilder(strings[17]).append(mtype);
            h_2.b();
            StatusReporter.report(msgid, 996, context);
            return;
        }
        JSONObject extrasJson = optJsonObject(context, msgid, jMsg, strings[18]);
        {
            if (extrasJson == null) {
                h_2.d();
                return;
            }
            // A missing status reads as -1, so it is rejected and reported like any other non-zero
            // value.
            int nstatus = extrasJson.optInt(strings[16], -1);
            // 仅处理状态为 0 的消息
            if (nstatus != 0) {
                new StringBuilder(strings[19]).append(nstatus);
                h_2.d();
                StatusReporter.report(msgid, 996, context);
                return;
            }
            // Always an m_2, because only status 0 reaches this point. The fields are copied from
            // the parsed message before notifMsg.b runs.
            cn.jpush.android.data.c_2 notifMsg = new m_2();
            // 设置属性值
            notifMsg.c_4 = msgid;
            notifMsg.b = mtype;
            notifMsg.o = nstatus;
            notifMsg.h = message.h;
            notifMsg.e = message.e;
            notifMsg.f = message.f;
            notifMsg.m = message.m;
            notifMsg.d = message.d;
            notifMsg.g = message.g;
            // The boolean from notifMsg.b decides whether notifMsg.a(context) runs. A false result
            // is not reported through StatusReporter.
            boolean ready = notifMsg.b(context, extrasJson);
            h_2.a();
            // 解析成功时交由消息对象处理
            if (ready) {
                notifMsg.a(context);
                h_2.a();
            } else
                h_2.d();
        }
        return;
    }

    /**
     * Entry point for raw payloads, including content downloaded by FetchThread. A type 2 payload
     * whose fetched body is itself type 2 starts another fetch.
     */
    public static void dispatchPayload(Context context, String data) {
        new StringBuilder(strings[25]).append(data);
        h_2.a();
        // 输入参数不能为 null
        if (context == null) {
            throw new IllegalArgumentException(strings[14]);
        }
        // 消息不能为空
        if (TextUtils.isEmpty(data)) {
            h_2.e();
            return;
        }
        // JSON 解析
        JSONObject msgJson = parseJson(context, strings[1], data);
        if (msgJson == null)
            return;
        // 获取消息 ID
        String msgid = msgJson.optString(strings[6], "");
        if (s_2.a(msgid))
            msgid = msgJson.optString(strings[4], "");
        // A missing type reads as -1. Every type other than 1 and 2 leaves msgInDb null and
        // returns without a report.
        int mtype = msgJson.optInt(strings[8], -1);
        // 拉取模式
        if (mtype == 2) {
            // The URL sits under the same key, strings[18], that type 1 uses for its sub-object.
            // It is trimmed before validation.
            String url = msgJson.optString(strings[18], "").trim();
            if (!isValidUrl(url)) {
                new StringBuilder(strings[23]).append(url);
                h_2.b();
                StatusReporter.report(msgid, 996, context);
                return;
            }
            new StringBuilder(strings[24]).append(url);
            h_2.a();
            if (context == null) {
                throw new IllegalArgumentException(strings[14]);
            }
            // start thread
            new FetchThread(url, context, msgid).start();

            return;
        }
        JSONObject msgInDb = null;
        if (mtype == 1) {
            msgInDb = optJsonObject(context, msgid, msgJson, strings[18]);
        }
        if (msgInDb == null) return;

        int nstatus = msgInDb.optInt(strings[16], -1);
        cn.jpush.android.data.c_2 notifMsg = null;
        // The status picks the handler: 0 gives m_2, 1 gives i_2, 2 gives
        // cn.jpush.android.data.s_2 (not the util s_2 used for blank checks), and 3 gives r_2. Any
        // other value is reported and dropped.
        switch (nstatus) {
            case 0:
                notifMsg = new m_2();
                break;
            case 1:
                notifMsg = new cn.jpush.android.data.i_2();
                break;
            case 2:
                notifMsg = new cn.jpush.android.data.s_2();
                break;
            case 3:
                notifMsg = new r_2();
                break;
            default:
                new StringBuilder(strings[26]).append(nstatus);
                h_2.d();
                StatusReporter.report(msgid, 996, context);
                return;
        }
        // Unlike saveMessage, the handler parses its sub-object before the ID, type and status
        // fields are assigned.
        boolean ready = notifMsg.b(context, msgInDb);
        h_2.a();
        notifMsg.c_4 = msgid;
        notifMsg.b = mtype;
        notifMsg.o = nstatus;
        // 解析成功时交由消息对象处理
        if (ready) {
            notifMsg.a(context);
            h_2.a();
        } else
            h_2.d();

        return;
    }

    /**
     * Null or empty input returns false without a report. String.matches must match the whole
     * trimmed string against the pattern in strings[21].
     */
    public static boolean isValidUrl(String url) {
        boolean ret = false;
        if (TextUtils.isEmpty(url)) // null check
            return ret;
        url = url.trim();
        ret = url.matches(strings[21]); // match
        if (!ret) {
            new StringBuilder(strings[22]).append(url);
            h_2.d();
        }
        return ret;
    }

    /* 判断是否满足显示条件 */
    public static boolean isAllowedToShow(boolean online, int backgroundNotify, Context context) {
        boolean isaf = (strings[20].equalsIgnoreCase(u_2.d(context)));
        boolean ret = (online && backgroundNotify == 0) ||
                (online && backgroundNotify == 1 && isaf);
        return ret;
    }

    private static Queue<cn.jpush.android.data.e_2> pending = new LinkedList<cn.jpush.android.data.e_2>();


    /**
     * Filled once by the static initializer below. Each index is fixed for one JSON key or
     * message, so changing an entry changes every use of that index.
     */
    private static final String[] strings = new String[27];

    static {
        String[] decoded = new String[27];
        decoded[0] = "";
        decoded[1] = "";
        decoded[2] = "";
        decoded[3] = "";
        decoded[4] = "";
        decoded[5] = "";
        decoded[6] = "";
        decoded[7] = "";
        decoded[8] = "";
        decoded[9] = "";
        decoded[10] = "";
        decoded[11] = "";
        decoded[12] = "";
        decoded[13] = "";
        decoded[14] = "";
        decoded[15] = "";
        decoded[16] = "";
        decoded[17] = "";
        decoded[18] = "";
        decoded[19] = "";
        decoded[20] = "";
        decoded[21] = "";
        decoded[22] = "";
        decoded[23] = "";
        decoded[24] = "";
        decoded[25] = "";
        decoded[26] = "";
        // 按字符位置循环异或解码
        for (int i = 0; i < decoded.length; i++) {
            char[] arr = decoded[i].toCharArray();
            int j = 0;
            do {
                int k;
                switch (j % 5) {
                    case 0:
                        k = 102;
                        break;
                    case 1:
                        k = 10;
                        break;
                    case 2:
                        k = 25;
                        break;
                    case 3:
                        k = 115;
                        break;
                    default:
                        k = 59;
                        break;
                }
                arr[j] = (char) (k ^ arr[j]);
                j++;
            } while (j < arr.length);
            strings[i] = new String(arr).intern();
        }
    }
}
