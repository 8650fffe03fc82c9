// Stand-in for the terminal parameter set of the audio-jack reader SDK (com.elvotro.protol.android,
// obfuscated names kept): transaction date (j), currency code (l), unpredictable number (m),
// transaction time (n) and transaction type (o) that the reader puts into the chip's data.
package com.elvotro.protol.android;

public class k {
    public String date = "", currency = "0156", unpredictable = "00000000", time = "", type = "00";

    public void a(j p) {
        date = p.value;
    }

    public void a(l p) {
        currency = p.value;
    }

    public void a(m p) {
        unpredictable = p.value;
    }

    public void a(n p) {
        time = p.value;
    }

    public void a(o p) {
        type = p.value;
    }
}
