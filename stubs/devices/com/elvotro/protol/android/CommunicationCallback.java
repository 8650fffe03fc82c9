// Stand-in for the audio-jack reader SDK (com.elvotro.protol.android): the callbacks of
// ITCommunication that the app overrides.
package com.elvotro.protol.android;

public interface CommunicationCallback {
    void onError(int code, String message);

    void onTimeout();

    void onShowMessage(String message);

    /** the reader waits for a card */
    void onWaitingcard();

    /** a card was swiped: the reader asks for its PIN on its own pad */
    void onWaitingPin();

    /** a chip card was inserted: the reader is reading it */
    void onICWaitingOper();
}
