package com.mirivel.device;

import com.newland.mtype.module.common.emv.EmvControllerListener;

/**
 * The steps of a chip transaction on the audio-jack reader, as DeviceWrapper.startEmv reports them.
 */
public interface EmvTransListener extends EmvControllerListener {
}
