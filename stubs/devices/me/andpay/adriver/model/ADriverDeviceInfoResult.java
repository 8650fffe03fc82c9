// Stand-in for the reader-driver SDK (me.andpay.adriver.model): device info as the app fills it and the SDK reads it.
package me.andpay.adriver.model;

public class ADriverDeviceInfoResult {
    private String ksn;

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getKsn() {
        return ksn;
    }
}
