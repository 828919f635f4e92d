/*
 * Renders byte arrays as space-separated hex text, using a digit table built at class load.
 */
package app.util3;

public final class HexUtil {
    private static final String hexDigits;

    // XOR-decodes the embedded digit table
    static {
        String hd = "";
        char[] arr = hd.toCharArray();

        for (int i = 0, len = arr.length; ; ++i) {
            arr[i] ^= i % 5 == 0 ? '\t' : i % 5 == 1 ? '\027' : i % 5 == 2 ? 'M' : i % 5 == 3 ? '`' : 'M';

            if (i + 1 >= len) {
                break;
            }
        }

        hd = new String(arr).intern();
        hexDigits = hd;
    }

    /**
     * Each byte yields its high-nibble digit, its low-nibble digit and a space, so 0x3A uses table
     * indexes 3 and 10, then a space. Null input gives an empty string.
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0x0f after the shift drops the sign-extended bits, so negative bytes
            // still index 0 to 15.
            sb.append(hexDigits.charAt((b[i] >> 4) & 0x0f)).append(hexDigits.charAt(b[i] & 0x0f));
            sb.append(' ');
        }

        return sb.toString();
    }
}
