/*
 * Adapts the ADriverManagerController interface onto an ITCommunication instance obtained in the
 * constructor. Opening, KSN reading, connection checks, closing and cancellation are forwarded to
 * that instance, and KSN bytes come back as hex strings. Device events arrive on the inner
 * ITCommunicationListener, which the constructor registers with ITCommunication. That listener
 * relays them to the ADriverListener most recently stored by startUserOperate, stopUserOperate or
 * txnICAuth. One of those calls must come before any relayed event, because the relaying methods
 * call the stored listener directly.
 */
package com.elvotro.android.andpay;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.CommunicationCallback;
import com.elvotro.protol.android.DeviceInfo;
import com.elvotro.protol.android.ITCommunication;

import java.io.File;
import java.util.Set;

import me.andpay.adriver.ADriverListener;
import me.andpay.adriver.ADriverLoadPackageListener;
import me.andpay.adriver.ADriverManagerController;
import me.andpay.adriver.ADriverSetCommonListener;
import me.andpay.adriver.model.ADriverDeviceInfoResult;
import me.andpay.adriver.model.ADriverDeviceParams;
import me.andpay.adriver.model.ADriverICAppParam;
import me.andpay.adriver.model.ADriverICCardDataInfo;
import me.andpay.adriver.model.ADriverICPublicKey;
import me.andpay.adriver.model.ADriverKey;
import me.andpay.adriver.model.ADriverMacResult;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

public class ITManagerController implements ADriverManagerController {
    Logger logger = Logger.getInstance(ITManagerController.class);

    /**
     * Replaced by startUserOperate, stopUserOperate and txnICAuth; each later relayed device event
     * goes to whichever listener was stored last.
     */
    ADriverListener aDriverListener;
    ADriverSetCommonListener aDriverSetCommonListener;
    ITCommunication itCommunication;
    /**
     * Field initializers run before the constructor body, so this callback already exists when it
     * is handed to ITCommunication.getInstance.
     */
    ITCommunicationListener itCommunicationListener = new ITCommunicationListener();

    public ITManagerController(Context context, ADriverSetCommonListener aDriverSetCommonListener) {
        this.aDriverSetCommonListener = aDriverSetCommonListener;
        // The callback is registered here, so events from this ITCommunication reach the
        // controller through itCommunicationListener.
        itCommunication = ITCommunication.getInstance(context, itCommunicationListener);
    }

    @Override
    public ADriverResult loadIcParam(Set<ADriverICAppParam> adriverICAppParamSet, String s) {
        return null;
    }

    @Override
    public ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> adriverICPublicKeySet, String s) {
        for (int i = 0; i < adriverICPublicKeySet.size(); i++) {
        }
        return null;
    }

    @Override
    public ADriverResult loadKey(ADriverKey adriverKey) {
        return null;
    }

    @Override
    public ADriverDeviceInfoResult getDeviceInfo() {
        ADriverDeviceInfoResult adriverDeviceInfoResult = new ADriverDeviceInfoResult();
        DeviceInfo device = itCommunication.getDeviceInfo();
        // The whole ksn array, from offset 0 to its length, becomes one hex string; the line needs
        // device and device.ksn to be non-null.
        adriverDeviceInfoResult.setKsn(Util.BinToHex(device.ksn, 0, device.ksn.length));
        return adriverDeviceInfoResult;
    }

    @Override
    public ADriverMacResult calculateMac(String s, String s2) {
        return null;
    }

    @Override
    public ADriverResult setDeviceParams(ADriverDeviceParams adriverDeviceParams) {
        return null;
    }

    @Override
    public void loadAppPackage(File file, String s, ADriverLoadPackageListener adriverLoadPackageListener) {

    }

    @Override
    public ADriverResult startRecord(String s) {
        return null;
    }

    @Override
    public ADriverResult stopRecord() {
        return null;
    }

    @Override
    public ADriverResult showLCD(String s, String s2) {
        return null;
    }

    @Override
    public ADriverResult clearScreen() {
        return null;
    }

    @Override
    public ADriverOpenDivceResult openDevice(String deviceName) {
        ADriverOpenDivceResult adriverOpenDivceResult = new ADriverOpenDivceResult();
        // Only a return of 0 from open counts as success; any other value gives an unsuccessful
        // result with no error code set.
        if (itCommunication.open(deviceName) == 0) {
            // The KSN is read right after opening. A status of 0 means it was read, and only then
            // is success reported along with the hex KSN.
            DeviceInfo device = itCommunication.readKsn();
            if (device.status == 0) {
                String hex = Util.BinToHex(device.ksn, 0, device.ksn.length);
                adriverOpenDivceResult.setSuccess(true);
                adriverOpenDivceResult.setKsn(hex);
            } else {
                adriverOpenDivceResult.setSuccess(false);
                // The error code here is a fixed text message rather than a numeric code.
                adriverOpenDivceResult.setErrorCode("获取KSN失败");
            }
        } else {
            adriverOpenDivceResult.setSuccess(false);
        }

        return adriverOpenDivceResult;
    }

    @Override
    public boolean isConnect() {
        return itCommunication.isConnected();
    }

    @Override
    public void closeDevice() {
        itCommunication.close();
    }

    @Override
    public void startUserOperate(ADriverSwipeRequest adriverSwipeRequest, ADriverListener aDriverListener) {
        // Only the listener is kept; later device events relayed by ITCommunicationListener reach
        // it.
        this.aDriverListener = aDriverListener;
    }

    @Override
    public void stopUserOperate(ADriverListener aDriverListener) {
        this.aDriverListener = aDriverListener;
        // The listener is replaced before cancel, so any event the cancellation produces goes to
        // the caller's listener.
        itCommunication.cancel();
    }

    @Override
    public void txnICAuth(ADriverICCardDataInfo adriverICCardDataInfo, String showMessage, ADriverListener aDriverListener) {
        // The listener is set before icAuth for the same reason. The card data is not logged;
        // only showMessage reaches the device.
        this.aDriverListener = aDriverListener;
        logger.debug("IC回写数据");
        new DeviceInfo();
        itCommunication.icAuth(showMessage);
    }

    /**
     * Turns ITCommunication callbacks into ADriverListener calls. Each forwarding method
     * dereferences the outer aDriverListener, so one must have been stored first.
     */
    class ITCommunicationListener implements CommunicationCallback {

        public void onWaitingcard() {
            // Waiting for a card is reported as onWaitingSwipe with an empty message.
            aDriverListener.onWaitingSwipe("");
        }

        public void onWaitingPin() {
            // Both arguments of onWaitInputPassword are passed as null.
            aDriverListener.onWaitInputPassword(null, null);
        }

        public void onWaitingOper() {

        }

        public void onICWaitingOper() {
            aDriverListener.onICReading();
        }

        @Override
        public void onError(int code, String message) {
            // Only the message reaches the listener; the numeric code is dropped.
            aDriverListener.onUserOperateError(message);
        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onShowMessage(String message) {

        }
    }
}
