// Stand-in for the audio-jack reader SDK (com.elvotro.protol.android): the callbacks of
// ITCommunication that the app overrides.
package com.elvotro.protol.android;

public interface CommunicationCallback {
    void onError(int code, String message);

    void onTimeout();

    void onShowMessage(String message);
}
