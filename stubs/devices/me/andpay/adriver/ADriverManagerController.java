// Stand-in for the reader-driver SDK interface (me.andpay.adriver): the operations the app's
// ITManagerController implements.
package me.andpay.adriver;

import java.io.File;
import java.util.Set;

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

public interface ADriverManagerController {
    ADriverResult loadIcParam(Set<ADriverICAppParam> params, String s);

    ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> keys, String s);

    ADriverResult loadKey(ADriverKey key);

    ADriverDeviceInfoResult getDeviceInfo();

    ADriverMacResult calculateMac(String s, String s2);

    ADriverResult setDeviceParams(ADriverDeviceParams params);

    void loadAppPackage(File file, String s, ADriverLoadPackageListener listener);

    ADriverResult startRecord(String s);

    ADriverResult stopRecord();

    ADriverResult showLCD(String s, String s2);

    ADriverResult clearScreen();

    ADriverOpenDivceResult openDevice(String s);

    boolean isConnect();

    void closeDevice();

    void startUserOperate(ADriverSwipeRequest request, ADriverListener listener);

    void stopUserOperate(ADriverListener listener);

    void txnICAuth(ADriverICCardDataInfo info, String showMessage, ADriverListener listener);
}
