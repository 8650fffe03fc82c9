// Stand-in for the audio-jack EMV reader SDK controller (com.bbpos.c.b, obfuscated names kept):
// only the members the app's CardReaderController calls. It acts as one reader
// (com.mirivel.standin.ReaderSettings) without a PIN pad: the PIN is typed in the app and handed
// over with b(String). Every answer arrives on the main Looper.
package com.bbpos.c;

import android.content.Context;

import com.mirivel.standin.ReaderSettings;
import com.mirivel.standin.StandInReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class b {
    /** auto-configuration errors */
    public enum a { PHONE_NOT_SUPPORTED, INTERRUPTED }
    /** battery status (b_2: a member type cannot be named b inside b) */
    public enum b_2 { LOW, CRITICALLY_LOW }
    /** check-card mode */
    public enum c { SWIPE_OR_INSERT }
    /** check-card result */
    public enum d { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NO_RESPONSE, TRACK2_ONLY, USE_ICC_CARD }
    public enum e { }
    /** errors */
    public enum l { CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR }
    public enum p { }
    public enum q { }
    /** transaction type */
    public enum r { GOODS }

    /** The reader's callbacks. */
    public interface g {
        void a(); // set amount requested
        void a(double percentage); // auto-configuration progress
        void a(com.bbpos.c.a info);
        void a(b.a error); // auto-configuration error
        void a(b.b_2 status); // battery low
        void a(b.c mode); // waiting for card
        void a(b.d result, Hashtable<String, String> data); // check-card result
        void a(b.e result);
        void a(b.l error);
        void a(b.p result);
        void a(b.p result, String data);
        void a(b.q result);
        void a(String data);
        void a(ArrayList<String> apps);
        void a(Hashtable<String, String> data);
        void a(List<com.bbpos.c.a> infos);
        void a(boolean b);
        void a(boolean b, String s);
        void a(boolean b, String s, int i);
        void a(boolean b, String s, String s2, int i);
        void b(); // PIN requested
        void b(String s);
        void b(Hashtable<String, String> data);
        void b(boolean b);
        void b(boolean b, String s);
        void c();
        void c(String s);
        void c(Hashtable<String, String> data);
        void c(boolean b);
        void c(boolean b, String s);
        void d(); // terminal time requested
        void d(String s);
        void d(Hashtable<Integer, String> data);
        void d(boolean b);
        void d(boolean success, String settings); // auto-configuration finished
        void e();
        void e(String s);
        void e(Hashtable<String, String> info); // device info
        void f();
        void f(String cardNumber); // EMV card number
        void g(); // final confirm requested
        void g(String s);
        void h(); // no device detected
        void h(String tlv); // online process requested
        void i(); // device plugged
        void j(); // device unplugged
    }

    private g listener;
    private String amount = "0";
    private String terminalTime = "";
    private boolean cardRead;

    /** getInstance */
    public static b a(Context context, g listener) {
        b reader = new b();
        reader.listener = listener;
        return reader;
    }

    /** decodeTlv */
    public static Hashtable<String, String> e(String tlv) {
        return StandInReader.decodeTlv(tlv);
    }

    /** start audio */
    public void j() {
    }

    /** report the reader being plugged in and out */
    public void l() {
    }

    /** isDevicePresent */
    public boolean f() {
        return ReaderSettings.plugged;
    }

    /** stop audio */
    public void i() {
    }

    /** release: no further callbacks */
    public void k() {
        listener = null;
    }

    private void post(final Runnable r) {
        StandInReader.post(new Runnable() {
            public void run() {
                if (listener != null)
                    r.run();
            }
        });
    }

    /** start auto-configuration */
    public void g() {
        post(new Runnable() {
            public void run() {
                listener.a(100.0);
                listener.d(true, "");
            }
        });
    }

    /** cancel auto-configuration */
    public void h() {
        post(new Runnable() {
            public void run() {
                listener.a(b.a.INTERRUPTED);
            }
        });
    }

    /** getDeviceInfo */
    public void e() {
        post(new Runnable() {
            public void run() {
                if (!ReaderSettings.plugged) {
                    listener.h();
                    return;
                }
                Hashtable<String, String> info = new Hashtable<String, String>();
                info.put("csn", ReaderSettings.serial);
                listener.e(info);
            }
        });
    }

    /**
     * checkCard: waits for the card of ReaderSettings, a chip is ICC, a swipe MCR with its tracks.
     * The card is presented once; a later check waits for a card that does not come.
     */
    public void a(final Hashtable<String, Object> data) {
        post(new Runnable() {
            public void run() {
                listener.a((b.c) data.get("checkCardMode"));
                if (cardRead)
                    return;
                cardRead = true;
                if (ReaderSettings.chip) {
                    listener.a(b.d.ICC, new Hashtable<String, String>());
                    return;
                }
                String pan = ReaderSettings.cardNumber;
                Hashtable<String, String> card = new Hashtable<String, String>();
                card.put("PAN", pan);
                card.put("maskedPAN", StandInReader.mask(pan));
                card.put("expiryDate", ReaderSettings.expiry);
                card.put("ksn", ReaderSettings.serial);
                card.put("encTrack2", StandInReader.track2Bcd());
                card.put("track2Length", String.valueOf(StandInReader.track2().length()));
                card.put("randomNumber", StandInReader.randomHex(8));
                listener.a(b.d.MCR, card);
            }
        });
    }

    /** getEmvCardNumber */
    public void d() {
        post(new Runnable() {
            public void run() {
                listener.f(ReaderSettings.cardNumber);
            }
        });
    }

    /** startEmv: the terminal time comes with the request */
    public void b(Hashtable<String, Object> data) {
        if (data.get("terminalTime") != null)
            terminalTime = String.valueOf(data.get("terminalTime"));
        post(new Runnable() {
            public void run() {
                listener.a();
            }
        });
    }

    /** setAmount */
    public void a(String amount, String cashbackAmount, String currencyCode, b.r type) {
        this.amount = amount;
        post(new Runnable() {
            public void run() {
                listener.d();
            }
        });
    }

    /** sendTerminalTime */
    public void c(String terminalTime) {
        this.terminalTime = terminalTime;
        post(new Runnable() {
            public void run() {
                listener.b();
            }
        });
    }

    /** sendPinEntryResult: the PIN is not part of what the reader sends on */
    public void b(String pin) {
        post(new Runnable() {
            public void run() {
                listener.g();
            }
        });
    }

    /** bypassPinEntry */
    public void a() {
        b("");
    }

    /** cancelPinEntry: the transaction ends */
    public void b() {
    }

    /** sendFinalConfirmResult: accepted, the chip's data goes out for online processing */
    public void a(boolean confirmed) {
        if (!confirmed)
            return;
        String date = terminalTime.length() >= 6 ? terminalTime.substring(0, 6) : "000000";
        final String tlv = StandInReader.onlineTlv(StandInReader.iccData(StandInReader.amount12(amount), date, "0156", "00",
                StandInReader.randomHex(4)), StandInReader.randomHex(8));
        post(new Runnable() {
            public void run() {
                listener.h(tlv);
            }
        });
    }
}
