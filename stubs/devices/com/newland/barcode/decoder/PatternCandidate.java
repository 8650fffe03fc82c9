// Stand-in for the stripe-audio decoding library (com.newland.barcode.decoder): a preamble found in
// the samples, with the run widths it implies.
package com.newland.barcode.decoder;

class PatternCandidate {
    int mode, start, period, singleWidth, minLong, maxLong, minShort, maxShort;
}
