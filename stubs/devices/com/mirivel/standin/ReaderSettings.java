// Stand-in settings shared by every card-reader SDK stand-in in stubs/devices (com.bbpos.wisepad,
// com.bbpos.c, com.elvotro.cswiper4/protol, com.newland, me.andpay.adriver): the one card and the one
// reader a run or a test presents. Set the public fields before the reader screen starts.
package com.mirivel.standin;

public final class ReaderSettings {
    /** Card number (PAN) on the card. */
    public static String cardNumber = "6222021234567890128";
    /** Expiry as on the card, YYMM. */
    public static String expiry = "2912";
    /** Track 2 as the stripe holds it; null means PAN=YYMM followed by service code 201 and zeros. */
    public static String track2 = null;
    /** true: the card is inserted as a chip card; false: it is swiped. */
    public static boolean chip = false;
    /** Card sequence number (tag 5F34) of the chip. */
    public static String cardSeqNo = "01";
    /** PIN typed on readers that have their own PIN pad (WisePad). */
    public static String pin = "123456";
    /** Reader serial, reported as CSN and as KSN; the connectors use its first 14 (or all) chars. */
    public static String serial = "88000000000000010001";
    /** Whether the reader is plugged in / switched on and in range. */
    public static boolean plugged = true;
    /** Bluetooth address and advertised name of the Bluetooth reader. */
    public static String btAddress = "8C:DE:52:00:00:01";
    public static String btName = "WisePad 2";
}
