// Stand-in for the audio-jack reader SDK (com.newland.mtype.event): receives the reader's events.
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener {
    /** The handler to deliver events on; null means the main Looper. */
    Handler getUIHandler();

    void onEvent(DeviceEvent event, Handler handler);
}
