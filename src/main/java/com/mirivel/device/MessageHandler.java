package com.mirivel.device;

import android.app.Activity;

/**
 * The reader message handler under the name the binding screen uses; it is com.mirivel.pay.MessageHandler.
 */
public class MessageHandler extends com.mirivel.swiper.MessageHandler {

    public MessageHandler(Activity activity) {
        super(activity);
    }
}
