// Stand-in for the audio-jack card swiper SDK (com.elvotro.cswiper4): why a swipe failed to decode.
package com.elvotro.cswiper4;

public enum DecodeResult {
    DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
