/*
 * Reads and writes strings and integers as big-endian, length-prefixed bytes, using a charset name
 * set up at class load. The read helpers take a ByteBuffer and turn decoding failures into null.
 * The write helpers fill a caller-supplied array at a given offset.
 */
package app.util3;

import cn.jpush.android.util.BufferReader;
import cn.jpush.android.util.Logger;

import transport.ResponseSource;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class StringCodec {
    private static final String charset;

    // XOR-decodes the embedded charset name
    static {
        String cs = "";
        char[] arr = cs.toCharArray();

        for (int i = 0, len = arr.length; ; ++i) {
            arr[i] ^= i % 5 == 0 ? 'H' : i % 5 == 1 ? '\020' : i % 5 == 2 ? ')' : i % 5 == 3 ? '4' : 'V';

            if (i + 1 >= len) {
                break;
            }
        }

        cs = new String(arr).intern();
        charset = cs;
    }

    /**
     * Reads a two-byte signed length through BufferReader and then that many bytes. A negative
     * length, meaning 0x8000 or more when read unsigned, is logged and yields null.
     */
    public static String readString(ByteBuffer buffer, ResponseSource holder) {
        short length = BufferReader.readShort(buffer, holder);
        if (length < 0) {
            Logger.warn();
            return null;
        }

        byte[] data = new byte[length];
        BufferReader.readBytes(buffer, data, holder);

        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Writes i as four big-endian bytes at dest[offset] to dest[offset+3], so 258 becomes 00 00 01
     * 02; dest must have room, or arraycopy throws.
     */
    public static void writeInt(byte[] dest, int i, int offset) {
        byte[] temp = new byte[4];
        temp[0] = (byte) (i >>> 24);
        temp[1] = (byte) (i >>> 16);
        temp[2] = (byte) (i >>> 8);
        temp[3] = (byte) i;
        System.arraycopy(temp, 0, dest, offset, temp.length);
    }

    /**
     * Encodes with the platform default charset, not the class charset, and writes no length
     * prefix.
     */
    public static void writeString(byte[] dest, String s, int offset) {
        byte[] temp = s.getBytes();
        System.arraycopy(temp, 0, dest, offset, temp.length);
    }

    /**
     * Emits a two-byte big-endian length followed by the encoded bytes, so 5 encoded bytes give a
     * 7-byte result starting 00 05. Null or empty input gives just the two zero length bytes.
     */
    public static byte[] toLengthPrefixedBytes(String s) {
        if (s != null && !"".equals(s)) {
            byte[] data = null;
            try {
                data = s.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
            }

            short length = (short) data.length;
            byte[] result = new byte[length + 2];
            byte[] lenOfData = new byte[2];
            lenOfData[0] = (byte) (length >>> 8);
            lenOfData[1] = (byte) length;
            System.arraycopy(lenOfData, 0, result, 0, lenOfData.length);
            System.arraycopy(data, 0, result, 2, length);
            return result;
        } else {
            return new byte[]{(byte) 0, (byte) 0};
        }
    }

    /**
     * Copies everything from the current position to the limit and advances the position to the
     * limit; any exception yields null.
     */
    public static byte[] readRemaining(ByteBuffer buffer) {
        Object result;
        try {
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);

            result = data;
        } catch (NegativeArraySizeException e) {
            Logger.warn();
            result = null;
        } catch (Exception e) {
            result = null;
        }

        return (byte[]) result;
    }

    /**
     * Flips first, so for a buffer that was being written it returns the bytes from index 0 up to
     * the old position.
     */
    public static byte[] readRemainingFlipped(ByteBuffer buffer) {
        Object result;
        try {
            buffer.flip();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);

            result = data;
        } catch (NegativeArraySizeException e) {
            Logger.warn();
            result = null;
        } catch (Exception e) {
            result = null;
        }

        return (byte[]) result;
    }

    /**
     * Reads the length the same way readString does, but straight from the buffer with no
     * BufferReader or logging. Any failure, such as too few bytes or a negative length, returns
     * null.
     */
    public static String readShortString(ByteBuffer buffer) {
        try {
            short length = buffer.getShort();
            byte[] data = new byte[length];
            buffer.get(data);

            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

}
