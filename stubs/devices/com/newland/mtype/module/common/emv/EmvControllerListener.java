// Stand-in for the audio-jack reader SDK (com.newland.mtype.module.common.emv): the steps of a
// chip transaction the reader reports.
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
    void onError(EmvTransController controller, Exception e);

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo info) throws Exception;

    void onFallback(EmvTransInfo info) throws Exception;

    void onEmvFinished(boolean approved, EmvTransInfo info) throws Exception;
}
