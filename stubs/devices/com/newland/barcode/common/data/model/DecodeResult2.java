// Stand-in for the stripe-audio decoding library (com.newland.barcode.common.data.model): the
// outcome of decoding one track from reader audio.
package com.newland.barcode.common.data.model;

public class DecodeResult2 {
    /** 0 = decoded; 1 no start sentinel, 2 parity error, 3 no end sentinel, 4 LRC error; -1 nothing yet */
    public int errorCode;
    /** the track characters between the sentinels */
    public String data;

    public DecodeResult2(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 0 when a track was decoded with correct parity and LRC */
    public int verify() {
        return errorCode == 0 && data != null ? 0 : errorCode == 0 ? -1 : errorCode;
    }
}
