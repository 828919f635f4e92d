/*
 * Adapts the cn.jpush.android.c_2 contract for this app. The int-code methods forward to the
 * static CodeQueue. The typed key/value getters and setters forward to p_2, using the Context
 * captured at construction. Each method also builds a StringBuilder from an entry of the strings
 * table and calls h_2.a(). Getters do this after reading and setters do it before writing. Because
 * CodeQueue is static, every PushStore instance shares one code queue, whichever context it holds.
 */
package app.push;

import android.content.Context;

import cn.jpush.android.util.h_2;
import cn.jpush.android.util.p_2;

/**
 * 推送存储与编码队列访问
 */
public final class PushStore extends cn.jpush.android.c_2 {

    /**
     * Used only by the key/value methods and never null-checked, so it is passed to p_2 as given.
     */
    private Context context;

    public PushStore(Context ctx) {
        context = ctx;
    }

    @Override
    public final boolean a(int code) {
        new StringBuilder(strings[0]).append(code);
        h_2.a();
        return CodeQueue.offerCode(code);
    }

    @Override
    public final boolean b(int code) {
        new StringBuilder(strings[3]).append(code);
        h_2.a();
        return CodeQueue.containsCode(code);
    }

    @Override
    public final int b() {
        int size = CodeQueue.size();
        new StringBuilder(strings[11]).append(size);
        h_2.a();
        return size;
    }

    @Override
    public final int a() {
        int code = CodeQueue.pollCode();
        new StringBuilder(strings[12]).append(code);
        h_2.a();
        return code;
    }

    @Override
    public final int a(String key, int def) {
        int val = p_2.b(context, key, def);
        new StringBuilder(strings[1]).append(key).append(strings[2]).append(val);
        h_2.a();
        return val;
    }

    @Override
    public final void b(String key, int val) {
        new StringBuilder(strings[5]).append(key).append(strings[2]).append(val);
        h_2.a();
        p_2.a(context, key, val);
    }

    @Override
    public final long a(String key, long def) {
        long val = p_2.b(context, key, def);
        new StringBuilder(strings[6]).append(key).append(strings[2]).append(val);
        h_2.a();
        return val;
    }

    @Override
    public final void b(String key, long val) {
        new StringBuilder(strings[10]).append(key).append(strings[2]).append(val);
        h_2.a();
        p_2.a(context, key, val);
    }

    @Override
    public final boolean a(String key, boolean def) {
        boolean val = p_2.b(context, key, def);
        new StringBuilder(strings[4]).append(key).append(strings[2]).append(val);
        h_2.a();
        return val;
    }

    @Override
    public final void b(String key, boolean val) {
        new StringBuilder(strings[7]).append(key).append(strings[2]).append(val);
        h_2.a();
        p_2.a(context, key, val);
    }

    @Override
    public final String a(String key, String def) {
        String val = p_2.b(context, key, def);
        new StringBuilder(strings[8]).append(key).append(strings[2]).append(val);
        h_2.a();
        return val;
    }

    @Override
    public final void b(String key, String val) {
        new StringBuilder(strings[9]).append(key).append(strings[2]).append(val);
        h_2.a();
        p_2.a(context, key, val);
    }

    @Override
    public final void a(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue) { }


    /**
     * Decoded once in the static initializer with a five-position XOR key (11, 30, 125, 45, 26).
     * Index 2 is placed between the key and the value in every key/value method.
     */
    private static final String[] strings = new String[13];

    static {
        String[] decoded = new String[13];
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
        // 按字符位置循环异或解码
        for (int i = 0; i < decoded.length; i++) {
            // Each entry is XORed character by character and then interned, in the same way as the
            // MessageDispatcher table.
            char[] arr = decoded[i].toCharArray();
            int j = 0;
            do {
                int k;
                switch (j % 5) {
                    case 0:
                        k = 11;
                        break;
                    case 1:
                        k = 30;
                        break;
                    case 2:
                        k = 125;
                        break;
                    case 3:
                        k = 45;
                        break;
                    default:
                        k = 26;
                        break;
                }
                arr[j] = (char) (k ^ arr[j]);
                j++;
            } while (j < arr.length);
            strings[i] = new String(arr).intern();
        }
    }
}
