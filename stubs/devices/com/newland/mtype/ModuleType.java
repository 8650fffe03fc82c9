// Stand-in for the audio-jack reader SDK (com.newland.mtype): how a card was read.
package com.newland.mtype;

public enum ModuleType {
    COMMON_ICCARD, COMMON_SWIPER
}
