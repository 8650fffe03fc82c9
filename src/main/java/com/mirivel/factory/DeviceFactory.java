package com.mirivel.factory;

import com.mirivel.device.DeviceWrapper;

/**
 * Hands out the app's access to the audio-jack reader.
 */
public class DeviceFactory {

    public static DeviceWrapper getDevice() {
        return new DeviceWrapper();
    }
}
