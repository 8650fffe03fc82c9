/*
 * Decodes bits from a signed sample buffer in which positive and negative runs alternate. decode
 * repeatedly asks findRun for a candidate: a stretch of at least 20 regular alternating runs whose
 * mean width gives, through newCandidate, the expected bit-cell period. From the candidate's start
 * it measures each pair of runs and writes a 0 or a 1 depending on whether the pair width is near
 * the period or near a narrower target. Bits are written only for modes 1 and 3, and they go to
 * parseBits from DecoderBase. Candidates whose parse verifies are ranked by how many pair widths
 * hit their target within one sample.
 */
package com.newland.barcode.decoder;

import com.newland.barcode.common.data.model.DecodeResult2;

final class FormatDecoderA extends DecoderBase {

    /**
     * end is the summed width of count accepted runs. period is twice the mean run width.
     * singleWidth is the mean truncated by integer division before Math.round sees it. The long
     * bounds are 0.75 and 1.3 of the period, and the short bounds 0.7 and 1.4 of the mean. For 50
     * runs totalling 500 samples: period 20, singleWidth 10, minLong 15, maxLong 26, minShort 7,
     * maxShort 14.
     */
    private static PatternCandidate newCandidate(int start, int end, int count, int mode) {
        PatternCandidate candidate = new PatternCandidate();
        candidate.mode = mode;
        candidate.start = start;
        candidate.period = (int) Math.round(2.0 * end / count);
        candidate.singleWidth = Math.round(end / count);
        candidate.minLong = (int) Math.ceil(2 * end * 0.75 / count);
        candidate.maxLong = (int) Math.ceil(2 * end * 1.3 / count);
        candidate.minShort = (int) Math.floor(end * 0.7 / count);
        candidate.maxShort = (int) Math.floor(end * 1.4 / count);
        return candidate;
    }

    /**
     * Scans from start for the first sample beyond either threshold, then follows the alternating
     * runs from there. A run is accepted when its width lies in widthRanges[mode], its peak passes
     * the threshold, and that peak is more than half the previous peak of the same polarity. After
     * 20 or more accepted runs, a run narrower than the range ends the stretch and yields a
     * candidate. Any other rejection abandons the stretch, and the outer search resumes just after
     * it. Returns null if the end is reached first.
     */
    private static PatternCandidate findRun(short[] sampledBits, int start, int end, int mode,
                                            int slopeCorrection) {
        // A negative mode lets decodeBits choose the mode from the first run; a negative index
        // means it found nothing usable.
        if (mode < 0) {
            RunResult firstRun = decodeBits(sampledBits, start, end);
            if (firstRun.index < 0) {
                return null;
            }
            mode = firstRun.value;
        }

        int x = start;
        for (; x < end; ++x) {
            if (sampledBits[x] > positiveThreshold || sampledBits[x] < negativeThreshold) {
                // bitSample tracks the peak of the current run: the largest value of a positive
                // run, the smallest of a negative one.
                short bitSample = sampledBits[x];
                int streamCount = 0;
                int streamTotal = 0;
                int fractionCount = 0;
                int endAdjustment = 0;
                int beginAdjustment = 0;
                // the run scan continues from the position of the outer search
                for (; x < end; ++x) {
                    // bitSample is zero only after a run ended on a zero sample; the next nonzero
                    // sample then sets the new run's polarity.
                    if (bitSample == 0) {
                        if (sampledBits[x] != 0) {
                            bitSample = sampledBits[x];
                            ++fractionCount;
                        }
                    } else if (bitSample > 0) {
                        // Any sample that is not positive, zero included, ends a positive run.
                        if (sampledBits[x] > 0) {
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
                                // Half this peak is the floor the next positive peak must exceed,
                                // so a sharp amplitude drop rejects the run; after a peak of 800
                                // the next must exceed 400.
                                endAdjustment = bitSample / 2;
                                // Past 240 accepted runs the stretch is abandoned, and the outer
                                // loop continues from here.
                                if (streamCount > 240) {
                                    break;
                                }
                                // The sample that ended the run counts as the first sample of the
                                // next one.
                                fractionCount = 1;
                                bitSample = sampledBits[x];
                            } else if (fractionCount < widthRanges[mode][0] && streamCount >= 20 &&
                                       bitSample > positiveThreshold) {
                                // The candidate starts at the beginning of the short run that
                                // ended the stretch, which is x minus its width.
                                return newCandidate(x - fractionCount, streamTotal, streamCount, mode);
                            } else {
                                break;
                            }
                        }
                    } else {
                        if (sampledBits[x] < 0) {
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
                            } else if (fractionCount < widthRanges[mode][0] && streamCount >= 20 &&
                                       bitSample < negativeThreshold) {
                                return newCandidate(x - fractionCount, streamTotal, streamCount, mode);
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the verified parse with the most exact pair widths, and the lower mode on a tie.
     * Each outer pass starts findRun where the previous walk stopped, so the candidates never
     * overlap.
     */
    public static DecodeResult2 decode(short[] sampledBits, int from, int to, int rule) {
        int outputPos;
        int start = from;
        PatternCandidate candidate;
        DecodeResult2 result = new DecodeResult2(0xffffffff);
        int bestMode = -1;
        // A bestCount of -1 means no candidate has verified yet.
        int bestCount = -1;
        while (start < to) {
            candidate = findRun(sampledBits, start, to, -1, 0);
            if (null == candidate) {
                break;
            }

            // The walk advances start itself, so the next findRun search begins where this walk
            // stops.
            start = candidate.start;
            // end accumulates the width of two consecutive runs, one bit cell, before that width
            // is classified.
            int end = 0;
            int streamCount = 0;
            short bitSample = sampledBits[start];
            outputPos = 0;
            // number of bit periods that match the expected width within one sample
            int exactCount = 0;
            // At most 3200 bits are collected per candidate.
            byte[] outputBits = new byte[3200];
            DecodeResult2 tempResult = new DecodeResult2(0xffffffff);
            for (; start < to; ++start) {
                if (bitSample == 0) {
                    if (sampledBits[start] != 0) {
                        bitSample = sampledBits[start];
                        ++end;
                    }
                    continue;
                }
                if (bitSample > 0) {
                    if (sampledBits[start] > 0) {
                        if (bitSample < sampledBits[start]) {
                            bitSample = sampledBits[start];
                        }
                        ++end;
                        continue;
                    }

                    // END OF POSITIVE RUN FOUND
                    if (bitSample <= positiveThreshold) {
                        break;
                    }

                    ++streamCount;
                } else {
                    if (sampledBits[start] < 0) {
                        if (bitSample > sampledBits[start]) {
                            bitSample = sampledBits[start];
                        }
                        ++end;
                        continue;
                    }

                    // END OF NEGATIVE RUN FOUND
                    if (bitSample >= negativeThreshold) {
                        break;
                    }

                    ++streamCount;
                }

                // Classification happens after every second run, so each output bit covers one
                // positive and one negative run.
                if (0 == streamCount % 2) {
                    if (1 == candidate.mode) {
                        // Mode 1: within 3 of the period gives 0, within 2 of period minus 6 gives
                        // 1. With period 20, widths 17 to 23 give 0, 12 to 16 give 1, and anything
                        // else ends the walk.
                        if (end >= candidate.period - 3 && end <= candidate.period + 3) {
                            outputBits[outputPos++] = 0;
                            // Widths within one sample of their target add to exactCount, the
                            // measure used to rank candidates.
                            if (end >= candidate.period - 1 && end <= candidate.period + 1) {
                                ++exactCount;
                            }
                        } else if (end >= candidate.period - 6 - 2 &&
                                   end <= candidate.period - 6 + 2) {
                            outputBits[outputPos++] = 1;
                            if (end >= candidate.period - 6 - 1 && end <= candidate.period - 6 + 1) {
                                ++exactCount;
                            }
                        } else {
                            break;
                        }
                        if (outputPos >= 3200) {
                            break;
                        }

                        // end restarts at 1 because the sample that ended the run was not counted
                        // and belongs to the next cell.
                        end = 1;
                    } else if (3 == candidate.mode) {
                        // Mode 3 uses wider bands: with period 40, 33 to 47 gives 0 and 20 to 32
                        // (period minus 14, plus or minus 6) gives 1. Any other mode writes no
                        // bits, and end keeps growing.
                        if (end >= candidate.period - 7 && end <= candidate.period + 7) {
                            outputBits[outputPos++] = 0;
                            if (end >= candidate.period - 1 && end <= candidate.period + 1) {
                                ++exactCount;
                            }
                        } else if (end >= candidate.period - 14 - 6 &&
                                   end <= candidate.period - 14 + 6) {
                            outputBits[outputPos++] = 1;
                            if (end >= candidate.period - 14 - 1 && end <= candidate.period - 14 + 1) {
                                ++exactCount;
                            }
                        } else {
                            break;
                        }
                        if (outputPos >= 3200) {
                            break;
                        }

                        end = 1;
                    }
                }
                // The sample that ended the run seeds the peak of the next one.
                bitSample = sampledBits[start];
            }

            // The first candidates are parsed straight into result. verify() returning 0 marks
            // success, and only then does bestCount leave -1.
            if (bestCount < 0) {
                parseBits(result, outputBits, outputPos, candidate.mode);
                if (0 == result.verify()) {
                    bestMode = candidate.mode;
                    bestCount = exactCount;
                }
            } else {
                // Later candidates are parsed into their own tempResult. It replaces result only
                // when it verifies with more exact widths, or with equal widths and a lower mode.
                parseBits(tempResult, outputBits, outputPos, candidate.mode);
                if (0 == tempResult.verify()) {
                    if (exactCount > bestCount) {
                        bestMode = candidate.mode;
                        bestCount = exactCount;
                        result = tempResult;
                    } else if (exactCount == bestCount && candidate.mode < bestMode) {
                        bestMode = candidate.mode;
                        bestCount = exactCount;
                        result = tempResult;
                    }
                }
            }
        }
        return result;
    }
}
