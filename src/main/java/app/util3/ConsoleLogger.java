/*
 * Writes log lines to standard output, each one prefixed by a string that is built once when the
 * class loads.
 */
package app.util3;

public final class ConsoleLogger {
    private static final String logPrefix;

    // XOR-decodes the embedded log prefix
    static {
        String lp = "";
        char[] arr = lp.toCharArray();

        // Each char is XORed with a key picked by its position mod 5, so the key sequence repeats
        // every five characters.
        for (int i = 0, len = arr.length; ; ++i) {
            arr[i] ^= i % 5 == 0 ? '!' : i % 5 == 1 ? 'Y' : i % 5 == 2 ? '}' : i % 5 == 3 ? 'x' : 'P';

            if (i + 1 >= len) {
                break;
            }
        }

        lp = new String(arr).intern();
        logPrefix = lp;
    }

    public static void logInfo(String msg) {
        System.out.println(logPrefix + msg);
    }

    /**
     * Debug output goes to the same stream with the same prefix as info, so the two levels look
     * identical.
     */
    public static void logDebug(String msg) {
        System.out.println(logPrefix + msg);
    }

}
