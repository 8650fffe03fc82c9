// Stand-in for the audio-jack reader SDK (com.newland.mtype.module.common.emv): one chip
// transaction on the reader; its callbacks arrive on the main Looper.
package com.newland.mtype.module.common.emv;

import com.mirivel.standin.StandInReader;

public class EmvTransController {
    private final EmvControllerListener listener;
    private final EmvTransInfo info;

    public EmvTransController(EmvControllerListener listener, EmvTransInfo info) {
        this.listener = listener;
        this.info = info;
    }

    /** The chip asks to go online. */
    public void start() {
        post(new Runnable() {
            public void run() {
                try {
                    listener.onRequestOnline(EmvTransController.this, info);
                } catch (Exception e) {
                    listener.onError(EmvTransController.this, e);
                }
            }
        });
    }

    private void post(final Runnable r) {
        StandInReader.post(r);
    }

    private void finish(final boolean approved) {
        post(new Runnable() {
            public void run() {
                try {
                    listener.onEmvFinished(approved, info);
                } catch (Exception e) {
                    listener.onError(EmvTransController.this, e);
                }
            }
        });
    }

    public void cancelEmv() {
        finish(false);
    }

    /** The chip accepts the issuer's answer when its response code is 00. */
    public void secondIssuance(SecondIssuanceRequest request) {
        finish("00".equals(request.authorisationResponseCode));
    }
}
