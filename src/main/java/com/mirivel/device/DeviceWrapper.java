package com.mirivel.device;

import android.app.Activity;

import com.newland.me.DeviceManager;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * The app's access to the audio-jack reader: one call per reader operation. The calls that talk
 * to the reader block, so they run off the main thread.
 */
public class DeviceWrapper {
    private final DeviceManager manager = DeviceManager.getInstance();

    public void init(Activity activity, String driverClass, AudioPortV100ConnParams params, DeviceEventListener listener) {
        manager.init(activity, driverClass, params, listener);
    }

    public void connect() throws Exception {
        manager.connect();
    }

    public DeviceManager.DeviceConnState getConnState() {
        return manager.getDeviceConnState();
    }

    public void cancelCurrent() throws Exception {
        manager.cancelCurrent();
    }

    public DeviceInfo getDeviceInfo() throws Exception {
        return manager.getDeviceInfo();
    }

    /** Waits up to a minute for a card to be swiped or inserted. */
    public ME11SwipResult swipeCard(TimeUnit unit) throws Exception {
        return manager.swipCard(unit.convert(60, TimeUnit.SECONDS), unit);
    }

    public void startEmv(BigDecimal amount, EmvTransListener listener) throws Exception {
        manager.startEmv(amount, listener);
    }

    public void destroy() {
        manager.destroy();
    }
}
