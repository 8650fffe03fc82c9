// Stand-in for the audio-jack card swiper SDK (com.elvotro.cswiper4): the reader's states.
package com.elvotro.cswiper4;

public enum CSwiperControllerState {
    STATE_IDLE, STATE_RECORDING, STATE_WAITING_FOR_DEVICE
}
