// Stand-in for a terminal parameter of the audio-jack reader SDK (com.elvotro.protol.android,
// obfuscated name kept): one EMV value the terminal gives the reader for a transaction.
package com.elvotro.protol.android;

public class m {
    String value;

    public void a(String value) {
        this.value = value;
    }
}
