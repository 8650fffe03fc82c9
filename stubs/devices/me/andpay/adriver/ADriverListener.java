// Stand-in for the reader-driver SDK (me.andpay.adriver): the listener methods the app calls.
package me.andpay.adriver;

public interface ADriverListener {
    void onWaitingSwipe(String message);

    void onWaitInputPassword(String cardNo, String message);

    void onICReading();

    void onUserOperateError(String message);
}
