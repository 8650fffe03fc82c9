package com.mirivel.swiper;

/**
 * A card-reader connector as the reader screens drive it: start() when the screen comes up and
 * stop() when it goes. Each connector opens and closes its reader in its own pair of hooks
 * (connect/disconnect, start2/stop, startCardReading/release) or overrides start/stop itself.
 */
public abstract class ActivationLoader {

    public void start() {
        connect();
        start2();
        startCardReading();
    }

    public void stop() {
        disconnect();
        release();
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public void start2() {
    }

    public void startCardReading() {
    }

    public void release() {
    }
}
