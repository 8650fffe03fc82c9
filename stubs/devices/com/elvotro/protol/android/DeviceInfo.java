// Stand-in for the audio-jack reader SDK (com.elvotro.protol.android): the reader's answer to an
// info or KSN request.
package com.elvotro.protol.android;

public class DeviceInfo {
    /** 0 = read */
    public int status;
    public byte[] ksn;
}
