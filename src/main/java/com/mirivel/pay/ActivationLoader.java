package com.mirivel.pay;

/**
 * The reader connector under the name CardReaderController uses; it is
 * com.mirivel.device.ActivationLoader.
 */
public abstract class ActivationLoader extends com.mirivel.swiper.ActivationLoader {
}
