/*
 * Decodes the same kind of alternating-run sample buffer with a different bit scheme: a long run
 * yields one bit and a pair of short runs yields one bit, each bit taken from run polarity. decode
 * first runs decodeWithMode with strict sign changes. If that fails, it runs again with a slope
 * tolerance that keeps slightly crossed samples inside a run. decodeWithMode takes up to three
 * candidates from findRun, each a stretch of at least 20 regular runs whose mean width sets the
 * short and long bounds. It walks the runs from the candidate start through a two-state machine
 * and passes the bits to parseBits.
 */
package com.newland.barcode.decoder;

import com.newland.barcode.common.data.model.DecodeResult2;

final class FormatDecoderB extends DecoderBase {

    /**
     * Gives the level a sample must stay beyond to continue the current run. Mode 0 uses 0, so any
     * sign change ends a run. Mode 1 uses a quarter of the peak on the other side of zero: with a
     * peak of 400 a positive run continues down to -99, and with a peak of -400 a negative run
     * continues up to 99.
     */
    private static int slopeCorrection(short bitSample, int mode) {
        switch (mode) {
            case 1:
                return -bitSample / 4;
            default:
                return 0;
        }
    }

    /**
     * Bounds are as in FormatDecoderA except singleWidth, which is the properly rounded mean: 525
     * samples over 50 runs gives 11 here, where truncating first gives 10, and period becomes 21.
     */
    private static PatternCandidate newCandidate(int start, int end, int count, int mode) {
        PatternCandidate candidate = new PatternCandidate();
        candidate.mode = mode;
        candidate.start = start;
        candidate.period = (int) Math.round(2.0 * end / count);
        candidate.singleWidth = (int) Math.round(1.0 * end / count);
        candidate.minLong = (int) Math.ceil(2 * end * 0.75 / count);
        candidate.maxLong = (int) Math.ceil(2 * end * 1.3 / count);
        candidate.minShort = (int) Math.floor(end * 0.7 / count);
        candidate.maxShort = (int) Math.floor(end * 1.4 / count);
        return candidate;
    }

    /**
     * Here the caller supplies the mode, and after 20 or more accepted runs a run wider than the
     * range ends the stretch. The candidate start lies in the middle of that long run, x minus
     * half its width; other rejections resume the outer search.
     */
    private static PatternCandidate findRun(short[] sampledBits, int start, int end, int slope,
                                            int mode) {
        int fractionCount, streamCount, streamTotal, beginAdjustment, endAdjustment;
        short bitSample;

        int x = start;
        for (; x < end; ++x) {
            if (sampledBits[x] > positiveThreshold || sampledBits[x] < negativeThreshold) {
                bitSample = sampledBits[x];
                streamCount = 0;
                streamTotal = 0;
                fractionCount = 0;
                endAdjustment = 0;
                beginAdjustment = 0;
                // the run scan continues from the position of the outer search
                for (; x < end; ++x) {
                    if (bitSample == 0) {
                        if (sampledBits[x] != 0) {
                            bitSample = sampledBits[x];
                            ++fractionCount;
                        }
                    } else if (bitSample > 0) {
                        // With slope 1 a positive run tolerates slightly negative samples down to
                        // the slopeCorrection level.
                        if (sampledBits[x] > slopeCorrection(bitSample, slope)) {
                            if (bitSample < sampledBits[x]) {
                                bitSample = sampledBits[x];
                            }
                            ++fractionCount;
                        } else {
                            // END OF POSITIVE RUN FOUND
                            if (fractionCount >= widthRanges[mode][0] &&
                                fractionCount <= widthRanges[mode][1] && bitSample > positiveThreshold &&
                                bitSample > endAdjustment) {
                                streamCount++;
                                streamTotal += fractionCount;
                                endAdjustment = bitSample / 2;
                                // Past 240 accepted runs the stretch is abandoned, and the outer
                                // search resumes from here.
                                if (streamCount > 240) {
                                    break;
                                }
                                fractionCount = 1;
                                bitSample = sampledBits[x];
                            } else if (fractionCount > widthRanges[mode][1] && streamCount >= 20 &&
                                       bitSample > positiveThreshold) {
                                return newCandidate(x - (fractionCount >> 1), streamTotal, streamCount,
                                                    mode);
                            } else {
                                break;
                            }
                        }
                    } else if (sampledBits[x] < slopeCorrection(bitSample, slope)) {
                        if (bitSample > sampledBits[x]) {
                            bitSample = sampledBits[x];
                        }
                        ++fractionCount;
                    } else {
                        // END OF NEGATIVE RUN FOUND
                        if (fractionCount >= widthRanges[mode][0] &&
                            fractionCount <= widthRanges[mode][1] && bitSample < negativeThreshold &&
                            bitSample < beginAdjustment) {
                            streamCount++;
                            streamTotal += fractionCount;
                            beginAdjustment = bitSample / 2;
                            if (streamCount > 240) {
                                break;
                            }
                            fractionCount = 1;
                            bitSample = sampledBits[x];
                        } else if (fractionCount > widthRanges[mode][1] && streamCount >= 20 &&
                                   bitSample < negativeThreshold) {
                            return newCandidate(x - (fractionCount >> 1), streamTotal, streamCount,
                                                mode);
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static DecodeResult2 decode(short[] sampledBits, int length) {
        DecodeResult2 result = decodeWithMode(sampledBits, length, 0);
        // A nonzero errorCode from the strict pass triggers a second pass with slope 1, and that
        // second result is returned whether or not it succeeds.
        if (result == null || result.errorCode != 0) {
            // Retry with slope correction enabled
            result = decodeWithMode(sampledBits, length, 1);
        }
        return result;
    }

    private static DecodeResult2 decodeWithMode(short[] sampledBits, int length, int slope) {
        int start = 0;
        // mode carries over between attempts, so later candidates are searched with the previous
        // candidate's mode.
        int mode = 0;
        DecodeResult2 result = new DecodeResult2(0);
        int attempts = 0;
        PatternCandidate candidate;
        do {
            candidate = findRun(sampledBits, start, length, slope, mode);
            // Mode 2's width range is tried only while mode is still 0 and result holds a nonzero
            // error code; if no candidate is found, the result so far is returned.
            if (candidate == null && result.errorCode != 0 && mode == 0) {
                candidate = findRun(sampledBits, start, length, slope, 2);
            }

            if (null == candidate) {
                return result;
            }
            mode = candidate.mode;
            start = candidate.start;
            int period = candidate.period;
            int singleWidth = candidate.singleWidth;
            int minShortWidth = candidate.minShort;
            int maxShortWidth = candidate.maxShort;
            int minLongWidth = candidate.minLong;
            int maxLongWidth = candidate.maxLong;

            int outputPos = 0;
            byte[] outputBits = new byte[3200];
            int streamCount = 0;
            short bitSample = sampledBits[start];
            // State 1 expects a short run and writes a bit. State 2 takes either a short run,
            // which writes nothing and returns to state 1, or a long run, which writes a bit and
            // stays in state 2.
            int state = 1;
            boolean first = true; // the amplitude check is skipped for the first run
            int polarity;
            int x, loopEnd;
            for (x = start, loopEnd = length; x < loopEnd; ++x) {
                if (bitSample == 0) {
                    if (sampledBits[x] != 0) {
                        bitSample = sampledBits[x];
                        ++streamCount;
                    }
                } else {
                    if (bitSample > 0) {
                        if (sampledBits[x] > slopeCorrection(bitSample, slope)) {
                            if (bitSample < sampledBits[x]) {
                                bitSample = sampledBits[x];
                            }
                            ++streamCount;
                            continue;
                        }
                        // Every run must lie between minShort and maxLong. The peak must also pass
                        // the threshold except on the first run, because the candidate start lies
                        // mid-run and only the rest of that run is walked.
                        if (streamCount < minShortWidth || streamCount > maxLongWidth ||
                            bitSample < positiveThreshold && !first) {
                            break;
                        }
                        // polarity 2 marks a positive run, which writes 1; polarity 1 marks a
                        // negative run, which writes 0.
                        polarity = 2;
                    } else {
                        if (sampledBits[x] < slopeCorrection(bitSample, slope)) {
                            if (bitSample > sampledBits[x]) {
                                bitSample = sampledBits[x];
                            }
                            ++streamCount;
                            continue;
                        }
                        if (streamCount < minShortWidth || streamCount > maxLongWidth ||
                            bitSample > negativeThreshold && !first) {
                            break;
                        }
                        polarity = 1;
                    }
                    if (1 == state) {
                        // State 1 allows only short runs, with one sample of slack: with maxShort
                        // 14 a width of 15 still passes.
                        if (streamCount < minShortWidth || streamCount > maxShortWidth + 1) {
                            break;
                        }
                        if (1 == polarity) {
                            outputBits[outputPos++] = 0;
                        } else {
                            outputBits[outputPos++] = 1;
                        }
                        if (outputPos >= 3200) {
                            break;
                        }

                        state = 2;
                    } else if (2 == state) {
                        // A run is single when it is nearer singleWidth than period. With
                        // singleWidth 10 and period 20, 14 is single (4 against 6), 16 is long,
                        // and a tie at 15 counts as long.
                        int distBit = Math.abs(streamCount - singleWidth);
                        int distLong = Math.abs(streamCount - period);
                        boolean singleBit = distBit < distLong;
                        if (streamCount < minShortWidth || streamCount > maxLongWidth + 2) {
                            break;
                        }

                        if (singleBit) {
                            state = 1;
                        } else {
                            if (1 == polarity) {
                                outputBits[outputPos++] = 0;
                            } else {
                                outputBits[outputPos++] = 1;
                            }
                            if (outputPos >= 3200) {
                                break;
                            }

                            state = 2;
                        }
                    }
                    first = false;
                    // The sample that ended the run starts the next one, so the width restarts at
                    // 1.
                    streamCount = 1;
                    bitSample = sampledBits[x];
                }
            }
            // The same result object is passed to parseBits on every attempt.
            parseBits(result, outputBits, outputPos, candidate.mode);
            attempts++;
            // The next search starts 100 samples past where the walk stopped. At most three
            // attempts run, and the loop ends once start reaches length minus 1000.
            start = x + 100;
        } while (attempts < 3 && start > 0 && start < length - 1000);
        return result;
    }
}
