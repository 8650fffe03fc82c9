// Stand-in for the audio-jack reader SDK (com.newland.mtype): the link to the reader closed,
// on request (success) or because the reader went away (failed).
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

public class ConnectionCloseEvent extends DeviceEvent {
    private final boolean success;

    public ConnectionCloseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return !success;
    }
}
