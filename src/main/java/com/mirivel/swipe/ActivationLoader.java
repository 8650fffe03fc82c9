package com.mirivel.swipe;

/**
 * The reader connector under the name CardReader uses; it is com.mirivel.device.ActivationLoader.
 */
public abstract class ActivationLoader extends com.mirivel.swiper.ActivationLoader {
}
