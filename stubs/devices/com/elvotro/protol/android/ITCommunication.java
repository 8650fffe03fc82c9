// Stand-in for the audio-jack reader SDK link (com.elvotro.protol.android.ITCommunication): only
// the members the app's ITManagerController calls. It acts as one reader
// (com.mirivel.standin.ReaderSettings); its callbacks arrive on the main Looper.
package com.elvotro.protol.android;

import android.content.Context;

import com.mirivel.standin.ReaderSettings;
import com.mirivel.standin.StandInReader;

public class ITCommunication {
    private CommunicationCallback callback;
    private boolean connected;

    public static ITCommunication getInstance(Context context, CommunicationCallback callback) {
        ITCommunication c = new ITCommunication();
        c.callback = callback;
        return c;
    }

    /** 0 when the reader answers; once open it waits for the card of ReaderSettings, which is then presented. */
    public int open(String device) {
        connected = ReaderSettings.plugged;
        if (connected)
            StandInReader.post(new Runnable() {
                public void run() {
                    callback.onWaitingcard();
                    if (ReaderSettings.chip)
                        callback.onICWaitingOper();
                    else
                        callback.onWaitingPin();
                }
            });
        return connected ? 0 : -1;
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        connected = false;
    }

    public void cancel() {
    }

    /** The KSN as bytes: the serial read as hex, or its characters when it is not hex. */
    public DeviceInfo readKsn() {
        DeviceInfo info = new DeviceInfo();
        info.status = connected ? 0 : 1;
        String s = ReaderSettings.serial;
        info.ksn = s.matches("([0-9A-Fa-f]{2})+") ? StandInReader.unhex(s) : s.getBytes();
        return info;
    }

    public DeviceInfo getDeviceInfo() {
        return readKsn();
    }

    /** Shows the message on the reader's screen (it ends the chip transaction). */
    public void icAuth(final String showMessage) {
        StandInReader.post(new Runnable() {
            public void run() {
                callback.onShowMessage(showMessage);
            }
        });
    }
}
