// Stand-in for the audio-jack reader SDK (com.newland.mtype.util): hex dump helper.
package com.newland.mtype.util;

public class Dump {
    /** Bytes as upper-case hex pairs separated by spaces. */
    public static String getHexDump(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++)
            sb.append(i == 0 ? "" : " ").append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }
}
