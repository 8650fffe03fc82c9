// Stand-in for the audio-jack reader SDK (com.newland.me): the link to the one reader of
// com.mirivel.standin.ReaderSettings, with the operations the app's com.mirivel.device.DeviceWrapper
// calls. Calls that talk to the reader block the calling thread as the real link does; events and
// chip-transaction steps arrive on the main Looper.
package com.newland.me;

import android.content.Context;

import com.mirivel.standin.ReaderSettings;
import com.mirivel.standin.StandInReader;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeviceManager {
    public enum DeviceConnState { CONNECTED, DISCONNECTED }

    private static final DeviceManager INSTANCE = new DeviceManager();
    private volatile DeviceConnState state = DeviceConnState.DISCONNECTED;
    private DeviceEventListener listener;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String driverName, AudioPortV100ConnParams params, DeviceEventListener listener) {
        this.listener = listener;
    }

    /** The handshake over the audio port takes a moment; with no reader it fails after a second. */
    public void connect() throws Exception {
        Thread.sleep(ReaderSettings.plugged ? 200 : 1000);
        if (!ReaderSettings.plugged)
            throw new Exception("no reader on the audio port");
        state = DeviceConnState.CONNECTED;
    }

    public void disconnect() {
        if (state != DeviceConnState.CONNECTED)
            return;
        state = DeviceConnState.DISCONNECTED;
        final DeviceEventListener l = listener;
        if (l != null)
            StandInReader.post(new Runnable() {
                public void run() {
                    l.onEvent(new ConnectionCloseEvent(true), l.getUIHandler());
                }
            });
    }

    public DeviceConnState getDeviceConnState() {
        return state;
    }

    /** A command with no reader connected gets no answer: it fails after a second. */
    private void checkConnected() throws Exception {
        if (state != DeviceConnState.CONNECTED) {
            Thread.sleep(1000);
            throw new Exception("device not connected");
        }
    }

    public DeviceInfo getDeviceInfo() throws Exception {
        checkConnected();
        return new DeviceInfo(ReaderSettings.serial);
    }

    /** Waits for the card of ReaderSettings: a chip is reported as such, a swipe with its track 2. */
    public ME11SwipResult swipCard(long timeout, TimeUnit unit) throws Exception {
        checkConnected();
        if (ReaderSettings.chip)
            return new ME11SwipResult(new ModuleType[] { ModuleType.COMMON_ICCARD }, null, null);
        String pan = ReaderSettings.cardNumber;
        byte[] ext = StandInReader.unhex(StandInReader.randomHex(8) + StandInReader.track2Bcd());
        return new ME11SwipResult(new ModuleType[] { ModuleType.COMMON_SWIPER }, ext,
                new ME11SwipResult.Account(pan.length() % 2 == 0 ? pan : pan + "F"));
    }

    /** Runs a purchase of amount (yuan) on the inserted chip. */
    public void startEmv(BigDecimal amount, EmvControllerListener listener) throws Exception {
        checkConnected();
        EmvTransInfo info = new EmvTransInfo(StandInReader.amount12(amount.toPlainString()),
                new SimpleDateFormat("yyMMdd").format(new Date()), StandInReader.randomHex(8));
        new EmvTransController(listener, info).start();
    }

    /** Cancels the command in progress. */
    public void cancelCurrent() throws Exception {
        checkConnected();
    }

    public void destroy() {
        disconnect();
        listener = null;
    }
}
