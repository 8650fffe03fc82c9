// Stand-in helper shared by the card-reader SDK stand-ins in stubs/devices: what a reader holds or
// makes itself (the card from ReaderSettings, its own random numbers and counter, the TLV it sends)
// and the posting of its callbacks to the main Looper. The stand-ins encrypt no track data: the
// "enc..." fields carry the track data in clear (hex), since the stand-in holds no reader keys.
package com.mirivel.standin;

import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.Hashtable;

public final class StandInReader {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int counter = 0;

    private StandInReader() {
    }

    /** A reader answers asynchronously: its callbacks arrive on the main Looper. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String track2() {
        return ReaderSettings.track2 != null ? ReaderSettings.track2
                : ReaderSettings.cardNumber + "=" + ReaderSettings.expiry + "2010000000000";
    }

    /** First 6 and last 4 digits kept, the rest '*'. */
    public static String mask(String pan) {
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++)
            sb.append('*');
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Track 2 packed as a chip gives it (tag 57): '=' becomes D, padded with F to whole bytes. */
    public static String track2Bcd() {
        String t = track2().replace('=', 'D');
        return t.length() % 2 == 0 ? t : t + "F";
    }

    /** Expiry as YYMMDD (tag 5F24): the last day of the expiry month. */
    public static String expiryDate() {
        String e = ReaderSettings.expiry;
        YearMonth ym = YearMonth.of(2000 + Integer.parseInt(e.substring(0, 2)), Integer.parseInt(e.substring(2, 4)));
        return e + ym.lengthOfMonth();
    }

    /** Amount such as "12.5" as 12 digits in fen (tag 9F02). */
    public static String amount12(String amount) {
        String fen = new BigDecimal(amount).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
        return ("000000000000" + fen).substring(fen.length());
    }

    public static synchronized int nextCounter() {
        return ++counter;
    }

    public static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /**
     * The chip's answer to a purchase (field 55 tags): the amount, date, time, currency, type and
     * unpredictable number the terminal gave, the card's own data, and a cryptogram made of random
     * bytes (the stand-in holds no card key).
     */
    public static String iccData(String amount12, String date, String currency, String txnType, String unpredictable) {
        String atc = String.format("%04X", nextCounter() & 0xFFFF);
        return tlv("9F26", randomHex(8)) + tlv("9F27", "80") + tlv("9F10", "07010103A0A00001" + randomHex(8) + "0000000000000000")
                + tlv("9F37", unpredictable) + tlv("9F36", atc) + tlv("95", "0000000000") + tlv("9A", date)
                + tlv("9C", txnType) + tlv("9F02", amount12) + tlv("5F2A", currency) + tlv("82", "7C00")
                + tlv("9F1A", "0156") + tlv("9F03", "000000000000") + tlv("9F33", "E0E1C8") + tlv("9F34", "420300")
                + tlv("9F35", "22") + tlv("9F1E", hex(ReaderSettings.serial.substring(0, 8).getBytes()))
                + tlv("84", "A000000333010101") + tlv("9F09", "0030") + tlv("9F41", String.format("%08d", counter));
    }

    /** The TLV a chip reader hands over for online processing: field 55 plus card data and its random number (C0). */
    public static String onlineTlv(String iccData, String random) {
        return iccData + tlv("5A", (ReaderSettings.cardNumber.length() % 2 == 0 ? ReaderSettings.cardNumber : ReaderSettings.cardNumber + "F"))
                + tlv("57", track2Bcd()) + tlv("5F24", expiryDate()) + tlv("5F34", ReaderSettings.cardSeqNo) + tlv("C0", random);
    }

    /**
     * Splits a TLV string into tag -> value (hex) and adds maskedPAN, encTrack2Eq (tag 57),
     * encTrack2EqRandomNumber (C0) and encOnlineMessage (every tag but 5A, 57 and C0).
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> out = new Hashtable<String, String>();
        StringBuilder online = new StringBuilder();
        int i = 0;
        while (i + 4 <= tlv.length()) {
            int tagLen = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String tag = tlv.substring(i, i + tagLen);
            int len = Integer.parseInt(tlv.substring(i + tagLen, i + tagLen + 2), 16) * 2;
            String value = tlv.substring(i + tagLen + 2, i + tagLen + 2 + len);
            out.put(tag, value);
            if (!tag.equals("5A") && !tag.equals("57") && !tag.equals("C0"))
                online.append(tlv, i, i + tagLen + 2 + len);
            i += tagLen + 2 + len;
        }
        if (out.containsKey("5A"))
            out.put("maskedPAN", mask(out.get("5A").replace("F", "")));
        if (out.containsKey("57"))
            out.put("encTrack2Eq", out.get("57"));
        if (out.containsKey("C0"))
            out.put("encTrack2EqRandomNumber", out.get("C0"));
        out.put("encOnlineMessage", online.toString());
        return out;
    }

    /**
     * PIN block as a PIN pad makes it; the same scheme as com.mirivel.crypto.PinEncryptor: ISO 9564
     * format 0 PIN field XOR PAN field XOR the 16-character key, nibble by nibble.
     */
    public static String pinBlock(String pan, String pin, String key) {
        String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFFFF").substring(0, 16);
        String digits = pan.substring(0, pan.length() - 1);
        String panField = "0000" + ("000000000000" + digits).substring(digits.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++)
            sb.append(Integer.toHexString(nibble(pinField, i) ^ nibble(panField, i) ^ nibble(key, i)).toUpperCase());
        return sb.toString();
    }

    private static int nibble(String s, int i) {
        int d = i < s.length() ? Character.digit(s.charAt(i), 16) : 0;
        return d < 0 ? 0 : d;
    }
}
