package com.mirivel.device.swipepay;

import android.app.Activity;

import com.mirivel.device.MessageHandler;

import java.util.Map;

/**
 * The phone-reader connector under the name the binding screen uses; it is
 * com.mirivel.swiper.swipepay.SwipePayTask.
 */
public class SwipePayTask extends com.mirivel.swiper.swipepay.SwipePayTask {

    public SwipePayTask(Activity activity, int mode, MessageHandler handler, Map<String, Object> params) {
        super(activity, mode, handler, params);
    }
}
