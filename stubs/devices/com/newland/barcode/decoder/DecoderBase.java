// Stand-in for the stripe-audio decoding library (com.newland.barcode.decoder): thresholds, run
// widths and the track parsing shared by its decoders.
package com.newland.barcode.decoder;

import com.newland.barcode.common.data.model.DecodeResult2;

class DecoderBase {
    /** a run counts only when its peak passes these amplitudes */
    static int positiveThreshold = 200;
    static int negativeThreshold = -200;
    /** accepted preamble run widths in samples: rows 0 and 1 for track 2 density, 2 and 3 for track 1 */
    static int[][] widthRanges = { { 8, 30 }, { 8, 30 }, { 3, 10 }, { 3, 10 } };

    /** Finds the first run beyond the thresholds and the row (1 or 3) its width fits. */
    static RunResult decodeBits(short[] samples, int from, int to) {
        RunResult r = new RunResult();
        r.index = -1;
        for (int x = from; x < to; x++) {
            if (samples[x] > positiveThreshold || samples[x] < negativeThreshold) {
                boolean positive = samples[x] > 0;
                int start = x;
                while (x < to && (samples[x] > 0) == positive && samples[x] != 0)
                    x++;
                int width = x - start;
                for (int row = 1; row < widthRanges.length; row += 2) {
                    if (width >= widthRanges[row][0] && width <= widthRanges[row][1]) {
                        r.index = start;
                        r.value = row;
                        return r;
                    }
                }
            }
        }
        return r;
    }

    /**
     * Reads count bits as a track: 5-bit characters (track 2, rows 0/1) or 7-bit characters (track 1,
     * rows 2/3), least significant bit first with odd parity, from the start sentinel to the end
     * sentinel and the LRC. A card swiped backwards is read from the other end.
     */
    static void parseBits(DecodeResult2 result, byte[] bits, int count, int mode) {
        parse(result, bits, count, mode, false);
        if (result.errorCode != 0)
            parse(result, bits, count, mode, true);
    }

    private static void parse(DecodeResult2 result, byte[] bits, int count, int mode, boolean reverse) {
        int size = mode >= 2 ? 7 : 5;
        int startSentinel = mode >= 2 ? 0x05 : 0x0B;
        int endSentinel = mode >= 2 ? 0x1F : 0x0F;
        int base = mode >= 2 ? 0x20 : 0x30;
        int pos = 0;
        while (pos + size <= count && character(bits, count, pos, size, reverse) != startSentinel)
            pos++;
        result.data = null;
        if (pos + size > count) {
            result.errorCode = 1;
            return;
        }
        StringBuilder sb = new StringBuilder();
        int lrc = startSentinel;
        for (pos += size; pos + size <= count; pos += size) {
            int c = character(bits, count, pos, size, reverse);
            if (c < 0) {
                result.errorCode = 2;
                return;
            }
            lrc ^= c;
            if (c == endSentinel) {
                int check = pos + 2 * size <= count ? character(bits, count, pos + size, size, reverse) : -1;
                result.errorCode = check == lrc ? 0 : 4;
                if (check == lrc)
                    result.data = sb.toString();
                return;
            }
            sb.append((char) (c + base));
        }
        result.errorCode = 3;
    }

    /** The data bits of the character at pos, or -1 on a parity error. */
    private static int character(byte[] bits, int count, int pos, int size, boolean reverse) {
        int value = 0, ones = 0;
        for (int i = 0; i < size; i++) {
            int bit = bits[reverse ? count - 1 - pos - i : pos + i];
            ones += bit;
            if (i < size - 1)
                value |= bit << i;
        }
        return ones % 2 == 1 ? value : -1;
    }
}
