package com.mirivel.swiper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Carries a reader connector's messages to its screen's main thread: a status text (onMessage),
 * an alert (onToast) and the reader state 1 (insert the reader) or 2 (swipe or insert the card),
 * which reaches both onState and onAnimationState.
 */
public class MessageHandler extends Handler {
    static final int TEXT = 1;
    static final int ALERT = 2;
    static final int STATE = 3;

    public MessageHandler(Activity activity) {
        super(activity.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TEXT) {
            onMessage(msg);
        } else if (msg.what == ALERT) {
            onToast(msg);
        } else if (msg.what == STATE) {
            onState(msg);
            onAnimationState(msg);
        }
    }

    protected void onMessage(Message msg) {
    }

    protected void onToast(Message msg) {
    }

    protected void onState(Message msg) {
    }

    protected void onAnimationState(Message msg) {
    }

    public Message obtainText(String text) {
        return obtainMessage(TEXT, text);
    }

    public Message obtainAlert(String text) {
        return obtainMessage(ALERT, text);
    }

    public Message obtainState(int state) {
        return obtainMessage(STATE, state);
    }
}
