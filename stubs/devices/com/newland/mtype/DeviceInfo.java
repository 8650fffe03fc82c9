// Stand-in for the audio-jack reader SDK (com.newland.mtype): the reader's info.
package com.newland.mtype;

public class DeviceInfo {
    private final String csn;

    public DeviceInfo(String csn) {
        this.csn = csn;
    }

    public String getCSN() {
        return csn;
    }
}
