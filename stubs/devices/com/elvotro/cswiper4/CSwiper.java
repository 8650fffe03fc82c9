// Stand-in for the audio-jack card swiper SDK (com.elvotro.cswiper4): only the members the app's
// CardSwiperService calls. It acts as one reader (com.mirivel.standin.ReaderSettings) without a
// PIN pad; its callbacks arrive on the main Looper.
package com.elvotro.cswiper4;

import android.content.Context;

import com.elvotro.protol.android.k;
import com.mirivel.standin.ReaderSettings;
import com.mirivel.standin.StandInReader;

public class CSwiper {
    private CSwiperStateChangedListener listener;
    private volatile boolean recording;

    /** Reports the reader as plugged in, or waits for it. */
    public static CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
        final CSwiper swiper = new CSwiper();
        swiper.listener = listener;
        swiper.post(new Runnable() {
            public void run() {
                if (ReaderSettings.plugged)
                    swiper.listener.onDevicePlugged();
                else
                    swiper.listener.onWaitingForDevice();
            }
        });
        return swiper;
    }

    private void post(final Runnable r) {
        StandInReader.post(new Runnable() {
            public void run() {
                if (listener != null)
                    r.run();
            }
        });
    }

    public boolean isDevicePresent() {
        return ReaderSettings.plugged;
    }

    public CSwiperControllerState getCSwiperState() {
        if (!ReaderSettings.plugged)
            return CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
        return recording ? CSwiperControllerState.STATE_RECORDING : CSwiperControllerState.STATE_IDLE;
    }

    public String getKSN() {
        return ReaderSettings.serial;
    }

    public void stopCSwiper() {
        recording = false;
    }

    public void deleteCSwiper() {
        recording = false;
        listener = null;
    }

    /**
     * Waits for the card of ReaderSettings and decodes it. A chip gets the amount (yuan) and the
     * terminal parameters into its field 55 data.
     */
    public void statEmvSwiper(byte mode, byte[] flags, byte[] random, final String amount, String cashbackAmount, int timeout,
            final k terminal) {
        recording = true;
        post(new Runnable() {
            public void run() {
                listener.onWaitingForCardSwipe();
                if (!recording)
                    return;
                recording = false;
                String pan = ReaderSettings.cardNumber;
                String track2 = StandInReader.track2Bcd();
                String randomNumber = StandInReader.randomHex(8);
                if (ReaderSettings.chip) {
                    listener.EmvOperationWaitiing();
                    listener.onDecodingStart();
                    byte[] icData = StandInReader.unhex(StandInReader.iccData(StandInReader.amount12(amount), terminal.date,
                            terminal.currency, terminal.type, terminal.unpredictable));
                    listener.onDecodeCompleted("00", ReaderSettings.serial, "", 0, 0, 0, track2, pan, StandInReader.mask(pan),
                            ReaderSettings.expiry, "", randomNumber, 1, StandInReader.unhex(ReaderSettings.cardSeqNo), icData);
                } else {
                    listener.onCardSwipeDetected();
                    listener.onDecodingStart();
                    String t2 = StandInReader.track2();
                    listener.onDecodeCompleted("00", ReaderSettings.serial, "", 0, 0, 0, track2, pan, StandInReader.mask(pan),
                            ReaderSettings.expiry, t2.substring(t2.indexOf('=') + 5, t2.indexOf('=') + 8), randomNumber, 0, null, null);
                }
            }
        });
    }
}
