package com.mirivel.swiper;

import android.app.Activity;

/**
 * The reader message handler under the name the swipe screen, WisePadConnector and
 * CardSwiperService use; it is com.mirivel.pay.MessageHandler.
 */
public class MessageHandler extends com.mirivel.swipe.MessageHandler {

    public MessageHandler(Activity activity) {
        super(activity);
    }
}
