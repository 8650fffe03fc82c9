// Stand-in for the audio-jack reader SDK (com.newland.mtype.module.common.emv): the data of one
// chip transaction, taken from the chip's answer (com.mirivel.standin.StandInReader.iccData) and
// the card of com.mirivel.standin.ReaderSettings.
package com.newland.mtype.module.common.emv;

import com.mirivel.standin.ReaderSettings;
import com.mirivel.standin.StandInReader;

import java.util.Hashtable;

public class EmvTransInfo {
    private final Hashtable<String, String> tags;
    private final byte[] track2;

    /** amount12: the amount in fen as 12 digits; date: yyMMdd; track2Header: 8 bytes the reader makes up. */
    public EmvTransInfo(String amount12, String date, String track2Header) {
        // Every value here is generated on the phone. The cryptogram (9F26) and part of the issuer
        // application data (9F10) are random bytes, and the currency and transaction type are
        // always 0156 and 00. On a real reader the card computes the cryptogram with its own key.
        tags = StandInReader.decodeTlv(StandInReader.iccData(amount12, date, "0156", "00", StandInReader.randomHex(4)));
        track2 = StandInReader.unhex(track2Header + StandInReader.track2Bcd());
    }

    private byte[] tag(String t) {
        return StandInReader.unhex(tags.get(t));
    }

    private static String digits(String s) {
        String d = s.replaceFirst("^0+", "");
        return d.length() == 0 ? "0" : d;
    }

    public byte[] getAppCryptogram() {
        return tag("9F26");
    }

    public byte getCryptogramInformationData() {
        return tag("9F27")[0];
    }

    public byte[] getIssuerApplicationData() {
        return tag("9F10");
    }

    public byte[] getUnpredictableNumber() {
        return tag("9F37");
    }

    public byte[] getAppTransactionCounter() {
        return tag("9F36");
    }

    public byte[] getTerminalVerificationResults() {
        return tag("95");
    }

    public String getTransactionDate() {
        return tags.get("9A");
    }

    public int getTransactionType() {
        return Integer.parseInt(tags.get("9C"));
    }

    /** in fen, without leading zeros */
    public String getAmountAuthorisedNumeric() {
        return digits(tags.get("9F02"));
    }

    /** three digits, e.g. 156 */
    public String getTransactionCurrencyCode() {
        return tags.get("5F2A").substring(1);
    }

    public byte[] getApplicationInterchangeProfile() {
        return tag("82");
    }

    public String getTerminalCountryCode() {
        return tags.get("9F1A").substring(1);
    }

    public String getAmountOtherNumeric() {
        return digits(tags.get("9F03"));
    }

    public byte[] getTerminal_capabilities() {
        return tag("9F33");
    }

    public byte[] getCvmRslt() {
        return tag("9F34");
    }

    public String getTerminalType() {
        return tags.get("9F35");
    }

    public String getInterface_device_serial_number() {
        return ReaderSettings.serial.substring(0, 8);
    }

    public byte[] getDedicatedFileName() {
        return tag("84");
    }

    public byte[] getAppVersionNumberTerminal() {
        return tag("9F09");
    }

    public byte[] getTransactionSequenceCounter() {
        return tag("9F41");
    }

    /** 8 bytes the reader makes up for this read, then track 2 equivalent data */
    public byte[] getTrack_2_eqv_data() {
        return track2;
    }

    public String getCardNo() {
        return ReaderSettings.cardNumber;
    }

    public String getCardSequenceNumber() {
        return ReaderSettings.cardSeqNo;
    }

    /** YYMMDD */
    public String getCardExpirationDate() {
        return StandInReader.expiryDate();
    }
}
