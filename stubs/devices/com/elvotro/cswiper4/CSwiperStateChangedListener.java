// Stand-in for the audio-jack card swiper SDK (com.elvotro.cswiper4): the callbacks the app's
// CardSwiperService implements.
package com.elvotro.cswiper4;

public interface CSwiperStateChangedListener {
    void EmvOperationWaitiing();

    void onCardSwipeDetected();

    /**
     * A card was read. cardType 0 = swiped, 1 = chip (then cardSeqNo holds the card sequence
     * number and icData the field 55 data), 2 = swiped after a failed chip read. The track data
     * come in clear hex (the stand-in holds no reader key); randomNumber is the reader's own.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTrack3, int track1Status, int track2Status, int track3Status,
            String encTrack2, String cardNumber, String maskedCardNumber, String expiryDate, String serviceCode,
            String randomNumber, int cardType, byte[] cardSeqNo, byte[] icData);

    void onDecodeError(DecodeResult result);

    void onDecodingStart();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onError(int code, String message);

    void onICResponse(int code, byte[] data1, byte[] data2);

    void onInterrupted();

    void onNoDeviceDetected();

    void onTimeout();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();
}
