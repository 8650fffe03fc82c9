package com.mirivel.crypto;

/**
 * PIN block from card number, PIN and a 16-character key: the ISO 9564 format 0 PIN field
 * ("0", the PIN length as one hex digit, the PIN, F up to 16 hex digits) XOR the PAN field
 * ("0000" and the 12 rightmost card-number characters without the last one) XOR the key, hex digit
 * by hex digit. A character that is not a hex digit (such as '*' of a masked card number) counts
 * as 0; no PIN gives length 0. The result is 16 upper-case hex digits; XOR with the PAN field and
 * the key again gives back the PIN field.
 */
public class PinEncryptor {

    public static String encrypt(String cardNo, String pin, String key) {
        String pinDigits = pin == null ? "" : pin;
        String pinField = ("0" + Integer.toHexString(pinDigits.length()) + pinDigits + "FFFFFFFFFFFFFFFF").substring(0, 16);
        String digits = cardNo.substring(0, cardNo.length() - 1);
        String panField = "0000" + ("000000000000" + digits).substring(digits.length());
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 16; i++)
            block.append(Integer.toHexString(nibble(pinField, i) ^ nibble(panField, i) ^ nibble(key, i)).toUpperCase());
        return block.toString();
    }

    private static int nibble(String s, int i) {
        int d = i < s.length() ? Character.digit(s.charAt(i), 16) : 0;
        return d < 0 ? 0 : d;
    }
}
