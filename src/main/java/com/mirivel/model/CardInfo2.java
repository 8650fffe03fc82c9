package com.mirivel.model;

import java.io.Serializable;

/**
 * What a card reader read from a card. Each reader fills the same values under its own names, so
 * these share one field: card number (cardNo, cardNumber, pan); device serial (posId, ksn);
 * encrypted track 2 (encTrack2, encryptedData1, trackData) and track 3 (encTrack3, encryptedData2);
 * IC data (icData, ic55Data, encOnlineMessage); flag and conditionCode; the reader's random key
 * (randomNumber, read as encryptKey and cardSerial, which fall back to the track header, the 8
 * bytes a stripe reader makes up for each read, and then to the KSN); and the encrypted PIN (pin,
 * pinBlock, encryptedPassword). The pin key, which no reader sets, and the PIN that the balance
 * query encrypts (encPin) have fields of their own.
 */
public final class CardInfo2 implements Serializable {

    private static final long serialVersionUID = 6731743566296953863L;

    private String card_no, pos_id, enc_track2, enc_track3, track_header, ic_data, entry_mode, flag,
            random_number, expiry_date, card_seq_no, pin, enc_pin, pin_key, decode_status, signature;

    private int card_type;

    public final String getCardNo() {
        return card_no;
    }

    public final String getCardNumber() {
        return card_no;
    }

    public final String getPan() {
        return card_no;
    }

    public final void setCardNo(String value) {
        this.card_no = value;
    }

    public final void setCardNumber(String value) {
        this.card_no = value;
    }

    public final void setPan(String value) {
        this.card_no = value;
    }

    public final String getPosId() {
        return pos_id;
    }

    public final String getKsn() {
        return pos_id;
    }

    public final void setPosId(String value) {
        this.pos_id = value;
    }

    public final void setKsn(String value) {
        this.pos_id = value;
    }

    public final String getEncTrack2() {
        return enc_track2;
    }

    public final String getEncryptedData1() {
        return enc_track2;
    }

    public final String getTrackData() {
        return enc_track2;
    }

    public final void setEncTrack2(String value) {
        this.enc_track2 = value;
    }

    public final void setEncryptedData1(String value) {
        this.enc_track2 = value;
    }

    public final void setTrackData(String value) {
        this.enc_track2 = value;
    }

    public final String getEncTrack3() {
        return enc_track3;
    }

    public final String getEncryptedData2() {
        return enc_track3;
    }

    public final void setEncTrack3(String value) {
        this.enc_track3 = value;
    }

    public final void setEncryptedData2(String value) {
        this.enc_track3 = value;
    }

    public final String getTrackHeader() {
        return track_header;
    }

    public final void setTrackHeader(String value) {
        this.track_header = value;
    }

    public final String getIcData() {
        return ic_data;
    }

    public final String getIc55Data() {
        return ic_data;
    }

    public final String getEncOnlineMessage() {
        return ic_data;
    }

    public final void setIcData(String value) {
        this.ic_data = value;
    }

    public final void setIc55Data(String value) {
        this.ic_data = value;
    }

    public final void setEncOnlineMessage(String value) {
        this.ic_data = value;
    }

    /**
     * "1021" for a swiped card, "1051" for an IC card.
     */
    public final String getEntryMode() {
        return entry_mode;
    }

    public final void setEntryMode(String value) {
        this.entry_mode = value;
    }

    public final String getFlag() {
        return flag;
    }

    public final String getConditionCode() {
        return flag;
    }

    public final void setFlag(String value) {
        this.flag = value;
    }

    public final void setConditionCode(String value) {
        this.flag = value;
    }

    public final String getRandomNumber() {
        return random_number;
    }

    public final String getEncryptKey() {
        return random_number != null ? random_number : track_header != null ? track_header : pos_id;
    }

    public final String getCardSerial() {
        return getEncryptKey();
    }

    public final String getPinKey() {
        return pin_key;
    }

    public final void setRandomNumber(String value) {
        this.random_number = value;
    }

    public final String getExpiryDate() {
        return expiry_date;
    }

    public final void setExpiryDate(String value) {
        this.expiry_date = value;
    }

    public final String getCardSeqNo() {
        return card_seq_no;
    }

    public final void setCardSeqNo(String value) {
        this.card_seq_no = value;
    }

    public final String getPin() {
        return pin;
    }

    public final String getPinBlock() {
        return pin;
    }

    public final String getEncPin() {
        return enc_pin;
    }

    public final String getEncryptedPassword() {
        return pin;
    }

    public final void setPin(String value) {
        this.pin = value;
    }

    public final void setPinBlock(String value) {
        this.pin = value;
    }

    public final void setEncPin(String value) {
        this.enc_pin = value;
    }

    public final void setEncryptedPassword(String value) {
        this.pin = value;
    }

    public final String getDecodeStatus() {
        return decode_status;
    }

    public final void setDecodeStatus(String value) {
        this.decode_status = value;
    }

    public final int getCardType() {
        return card_type;
    }

    public final void setCardType(int value) {
        this.card_type = value;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String value) {
        this.signature = value;
    }

}
