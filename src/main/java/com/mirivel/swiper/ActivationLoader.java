package com.mirivel.swiper;

/**
 * The reader connector under the name the swipe screen and most connectors use; it is
 * com.mirivel.device.ActivationLoader.
 */
public abstract class ActivationLoader extends com.mirivel.device.ActivationLoader {
}
