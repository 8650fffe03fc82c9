// Stand-in for the helper class of the audio-jack reader SDK (com.elvotro.android.ftf): only the
// members the app calls.
package com.elvotro.android.ftf;

public class Util {
    /** len bytes of b from offset as upper-case hex */
    public static String BinToHex(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++)
            sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }

    /** "10101000" -> 0xA8 */
    public static int binaryStr2Byte(String bits) {
        return Integer.parseInt(bits, 2);
    }
}
