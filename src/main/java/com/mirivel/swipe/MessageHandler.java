package com.mirivel.swipe;

import android.app.Activity;

/**
 * The reader message handler under the name CardReader uses; it is com.mirivel.pay.MessageHandler.
 */
public class MessageHandler extends com.mirivel.pay.MessageHandler {

    public MessageHandler(Activity activity) {
        super(activity);
    }
}
