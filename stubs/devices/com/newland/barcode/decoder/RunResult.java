// Stand-in for the stripe-audio decoding library (com.newland.barcode.decoder): where the first
// run was found (index, -1 = none) and the widthRanges row it fits (value).
package com.newland.barcode.decoder;

class RunResult {
    int index;
    int value;
}
