package com.mirivel.swiper;

/**
 * A card-reader connector as the reader screens drive it: start() when the screen comes up and
 * stop() when it goes. Each connector opens and closes its reader in its own pair of hooks
 * (connect/disconnect, openReader/stop, startCardReading/release) or overrides start/stop itself.
 */
public abstract class ActivationLoader {

    public void start() {
        connect();
        openReader();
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

    public void openReader() {
    }

    public void startCardReading() {
    }

    public void release() {
    }
}
