// Stand-in for the reader-driver SDK (me.andpay.adriver.model): the result of opening the reader,
// as the app fills it and the SDK reads it.
package me.andpay.adriver.model;

public class ADriverOpenDivceResult {
    private boolean success;
    private String ksn;
    private String errorCode;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getKsn() {
        return ksn;
    }
}
