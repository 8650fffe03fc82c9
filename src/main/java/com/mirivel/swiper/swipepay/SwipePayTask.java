/*
 * Drives an audio-jack stripe reader for either binding or payment. The constructor copies the
 * screen's parameter map into fields once. start posts the insert-reader state, initialises the
 * device and runs read on a new thread, and stop destroys the device. read connects, takes the
 * first 14 characters of the CSN as the serial, then either forwards that serial to the bind
 * screen (mode 1) or checks it against the user's posId, reads a swipe, builds a CardInfo2 and
 * routes it by type. Because read runs off the main thread, every status change reaches the screen
 * through MessageHandler.
 */
package com.mirivel.swiper.swipepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirivel.R;
import com.mirivel.device.DeviceWrapper;
import com.mirivel.factory.DeviceFactory;
import com.mirivel.model.CardInfo2;
import com.mirivel.swiper.ActivationLoader;
import com.mirivel.swiper.MessageHandler;
import com.mirivel.util.AppManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The phone reader (reader types 0 and 2): an audio-jack stripe reader reached through
 * DeviceWrapper. Mode 1 binds the reader by its serial; mode 2 checks the serial against the bound
 * one, reads a swiped card and hands it on by type as the other connectors do (0 and 5: screen 26
 * for the PIN; 1 and 2: result 273).
 */
public class SwipePayTask extends ActivationLoader {
    private final Activity activity;
    private final int mode;
    private final MessageHandler handler;
    private final DeviceWrapper device = DeviceFactory.getDevice();
    private int fromAct;
    private int type;
    private int isAccountPay;
    private String price;
    private String tradeNo;
    private String txnType;
    private String cardNo;

    /**
     * fromAct, type and isAccountpay go through String.valueOf and then Integer.parseInt, so a
     * non-numeric value makes the constructor throw NumberFormatException. Note that the map key
     * is isAccountpay with a lower-case p.
     */
    public SwipePayTask(Activity activity, int mode, MessageHandler handler, Map<String, Object> params) {
        this.activity = activity;
        this.mode = mode;
        this.handler = handler;
        // With a null map, or a missing key, the matching field stays 0 or null.
        if (params != null) {
            if (params.containsKey("fromAct"))
                fromAct = Integer.parseInt(String.valueOf(params.get("fromAct")));
            if (params.containsKey("type"))
                type = Integer.parseInt(String.valueOf(params.get("type")));
            if (params.containsKey("isAccountpay"))
                isAccountPay = Integer.parseInt(String.valueOf(params.get("isAccountpay")));
            if (params.containsKey("price"))
                price = String.valueOf(params.get("price"));
            if (params.containsKey("trade_no"))
                tradeNo = String.valueOf(params.get("trade_no"));
            if (params.containsKey("txn_type"))
                txnType = String.valueOf(params.get("txn_type"));
            if (params.containsKey("cardno"))
                cardNo = String.valueOf(params.get("cardno"));
        }
    }

    @Override
    public void start() {
        // State 1 asks for the reader to be inserted before the device is touched.
        handler.sendMessage(handler.obtainState(1));
        handler.sendMessage(handler.obtainText(activity.getString(R.string.shuakaqi)));
        // init runs on the caller's thread. connect and the swipe block, so they run in read on a
        // separate thread.
        device.init(activity, "com.newland.me.ME11Driver", new AudioPortV100ConnParams(), null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }).start();
    }

    @Override
    public void stop() {
        // Overrides the base teardown entirely: the disconnect and release hooks are not called
        // here.
        device.destroy();
    }

    private void read() {
        try {
            device.connect();
            // Only the first 14 characters count as the serial for binding and matching. A shorter
            // CSN makes substring throw, and the catch turns that into the insert-reader text.
            String serialNo = device.getDeviceInfo().getCSN().substring(0, 14);
            if (mode == 1) {
                // Binding passes the serial's first four characters to isInCsnoList, which accepts
                // them when they begin with an entry of R.array.csno.
                if (AppManager.isInCsnoList(activity, serialNo.substring(0, 4))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("posid", serialNo);
                    bundle.putInt("fromAct", fromAct);
                    // Screen 28 receives the serial as posid and the caller's fromAct. This screen
                    // then closes.
                    AppManager.INSTANCE.goToActivity(28, bundle);
                    activity.finish();
                } else {
                    handler.sendMessage(handler.obtainText("不匹配的设备,不能绑定"));
                    handler.sendMessage(handler.obtainAlert("不匹配的设备,不能绑定"));
                }
                // Mode 1 ends here whether the reader was accepted or refused, and never reads a
                // card.
                return;
            }
            // A reader other than the bound one is refused before any swipe is requested.
            if (AppManager.INSTANCE.getUser() == null || !AppManager.INSTANCE.getUser().getPosId().equals(serialNo)) {
                handler.sendMessage(handler.obtainAlert("此刷卡器与绑定的不一致,请更换刷卡器"));
                return;
            }
            handler.sendMessage(handler.obtainState(2));
            handler.sendMessage(handler.obtainText(activity.getString(R.string.shuaka)));
            ME11SwipResult result = device.swipeCard(TimeUnit.MILLISECONDS);
            // A null result ends the attempt without any message.
            if (result == null)
                return;
            // Only the first read model is checked. Anything other than a stripe swipe is refused
            // and the screen stays open.
            if (result.getReadModels()[0] != ModuleType.COMMON_SWIPER) {
                handler.sendMessage(handler.obtainText("此刷卡器只能刷磁条卡"));
                return;
            }
            // The hex dump loses its spaces. The first 16 characters then become the track header
            // and the rest the track data; a 40-character dump, for example, splits into 16 and
            // 24.
            String trackInfo = Dump.getHexDump(result.getExtInfo()).replaceAll(" ", "");
            // Strips every F or f from the account number, for example 12345678F becomes 12345678.
            String number = result.getAccount().getAcctNo().replaceAll("(?i)F", "");
            CardInfo2 cardInfo = new CardInfo2();
            cardInfo.setPosId(serialNo);
            cardInfo.setCardNo(number);
            cardInfo.setEntryMode("1021");
            cardInfo.setTrackHeader(trackInfo.substring(0, 16));
            cardInfo.setTrackData(trackInfo.substring(16));
            cardInfo.setIcData("0");
            if (type == 1 || type == 2) {
                // The card goes back to the calling screen on this screen's own launch intent.
                Intent intent = activity.getIntent();
                intent.putExtra("cardinfo", cardInfo);
                activity.setResult(273, intent);
                activity.finish();
            } else if (type == 5 && !number.equals(cardNo)) {
                handler.sendMessage(handler.obtainAlert("此卡未审核，请添加银行卡，提交审核资料"));
                activity.finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("cardinfo", cardInfo);
                // The price leaves under the key pric, not under the price key it arrived under.
                bundle.putString("pric", price);
                bundle.putString("trade_no", tradeNo);
                bundle.putString("txn_type", txnType);
                // Only isAccountpay 22 adds type 1 to the extras. Any other value leaves type out.
                if (isAccountPay == 22)
                    bundle.putInt("type", 1);
                AppManager.INSTANCE.goToActivity(26, bundle);
                activity.finish();
            }
        } catch (Exception e) {
            // Any failure in connect, serial reading, swipe or routing ends with the insert-reader
            // text, and start must be called again to retry.
            handler.sendMessage(handler.obtainText("请插入刷卡器..."));
        }
    }
}
