/*
 * Drives one card read on a card reader attached through the audio port, from connecting to
 * handing the card data to the next screen. start() initialises the device and calls dispatch(0),
 * which runs readDeviceSerial on a worker thread. That method connects, keeps the device serial
 * and, depending on mode, checks it for binding, compares it with the user's posId and goes on to
 * swipeCard, or stops there. swipeCard builds a CardInfo2 directly from a magnetic stripe, or
 * starts an EMV session whose EmvCallback fills cardInfo in onRequestOnline and delivers it in
 * onEmvFinished. A Timer armed in the constructor closes the activity after 120 seconds if no
 * serial was read, and stop() ends the loops, the timer and the device.
 */
package com.mirivel.swipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.mirivel.R;
import com.mirivel.device.DeviceWrapper;
import com.mirivel.device.EmvTransListener;
import com.mirivel.factory.DeviceFactory;
import com.mirivel.model.CardInfo2;
import com.mirivel.swiper.ActivationLoader;
import com.mirivel.swiper.MessageHandler;
import com.mirivel.util.AppManager;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class CardReader extends ActivationLoader {
    public int modeBind = 1;
    public int modeVerify = 2;
    public int modeCancel = 4;
    public int modeRead = 3;
    /**
     * Compared with 1 in onEmvFinished for operations 0 and 5. A value of 1 there turns the EMV
     * result into a message instead of a hand-off.
     */
    private int icBlocked;
    private String txnType;
    /**
     * Set only in onEmvFinished once a result is handed on. It ends the retry loops in
     * readDeviceSerial and swipeCard and makes any later onEmvFinished call return at once.
     */
    private boolean finished;
    /**
     * Armed once in the constructor, and cancelled by stop() and by the timeout. A cancelled Timer
     * cannot schedule again, so a start() after stop() runs without a timeout.
     */
    private Timer timer;
    /**
     * Result shared by swipeCard (stripe) and onRequestOnline (chip). onEmvFinished reads it, and
     * null there means the chip path never reached onRequestOnline.
     */
    private CardInfo2 cardInfo;
    private TimeoutTask timeoutTask;
    private int sourceAct;
    /**
     * Taken from map "type", this picks where the card data goes. 0 and 5 open activity 26, and 5
     * does so only if the card number matches cardNo. 1 and 2 return the data as an activity
     * result with code 273, and any other value hands nothing on.
     */
    private int operation;
    private int accountPay;
    /**
     * When true, dispatch turns requests 0 and 1 into a cancel (3). The cancel thread clears it,
     * and so does start().
     */
    private boolean cancelling;
    /**
     * volatile because stop() runs on a different thread from readDeviceSerial, whose loops test
     * this flag to end.
     */
    private volatile boolean stopped;
    /**
     * 1 checks the serial for binding, 2 compares it with the user's posId and then swipes, and
     * any other value only reads the serial.
     */
    private int mode;
    private String tradeNo;
    private String serialNo;
    /**
     * Starts empty and is replaced by map "price". The chip path parses it with new BigDecimal,
     * and the empty default makes that throw NumberFormatException, which lands in swipeCard's
     * catch.
     */
    private String price;
    /**
     * Expected card number for operation 5. It stays null when map has no "cardno", and then no
     * card matches.
     */
    private String cardNo;
    private DeviceWrapper device;
    private Activity activity;
    MessageHandler messageHandler;

    /**
     * Copies the optional launch values from map and arms the timeout. The int keys go through
     * Integer.parseInt of String.valueOf, so a non-numeric value throws NumberFormatException out
     * of the constructor, and so does a null value, which becomes "null". Missing keys leave the
     * int fields at 0 and tradeNo, txnType and cardNo null.
     */
    public CardReader(Activity mainActivity, int mode,
                      MessageHandler messageHandler, Map<String, Object> map) {
        this.price = "";
        this.serialNo = "";
        this.cancelling = false;
        this.finished = false;
        this.icBlocked = 0;
        this.stopped = false;
        this.timer = new Timer();
        this.device = DeviceFactory.getDevice();
        this.activity = mainActivity;
        this.mode = mode;
        this.messageHandler = messageHandler;
        if (map != null) {
            if (map.containsKey("fromAct")) {
                this.sourceAct = Integer.parseInt(String.valueOf(map
                        .get("fromAct")));
            }
            if (map.containsKey("trade_no")) {
                this.tradeNo = String.valueOf(map.get("trade_no"));
            }
            if (map.containsKey("txn_type")) {
                this.txnType = String.valueOf(map.get("txn_type"));
            }
            if (map.containsKey("type")) {
                this.operation = Integer.parseInt(String.valueOf(map
                        .get("type")));
            }
            if (map.containsKey("price")) {
                this.price = String.valueOf(map.get("price"));
            }
            if (map.containsKey("isAccountpay")) {
                this.accountPay = Integer.parseInt(String.valueOf(map
                        .get("isAccountpay")));
            }
            if (map.containsKey("cardno")) {
                this.cardNo = String.valueOf(map.get("cardno"));
            }
        }
        // The timeout counts from construction, not from start(): 120000 ms means the TimeoutTask
        // runs once, 120 seconds after this object is made.
        this.timeoutTask = new TimeoutTask();
        this.timer.schedule(this.timeoutTask, 120000L);
    }

    /**
     * Runs the requested action on a new thread so the caller, often the UI or a device event, is
     * not blocked. 0 reads the serial, 1 swipes and 3 cancels the current device command; any
     * other value does nothing.
     */
    final void dispatch(int action) {
        switch (action) {
            case 0:
                if (this.cancelling) {
                    dispatch(3);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            readDeviceSerial();
                        }
                    }).start();
                }
                break;
            case 1:
                if (this.cancelling) {
                    dispatch(3);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            swipeCard();
                        }
                    }).start();
                }
                break;
            case 3:
                // The cancel only talks to the device when it reports CONNECTED. Either way it
                // sends the outcome as a text message and then clears cancelling, so later reads
                // go ahead.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        if (DeviceManager.DeviceConnState.CONNECTED == CardReader.this.device
                                .getConnState()) {
                            try {
                                CardReader.this.device.cancelCurrent();
                                CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                                        .obtainText("撤消当前指令成功!"));
                            } catch (Exception e) {
                                CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                                        .obtainText("撤消指令执行失败!" + e.getMessage()));
                            }
                        } else {
                            CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                                    .obtainText("设备未连接!"));
                        }
                        CardReader.this.cancelling = false;
                    }
                }).start();
        }
    }

    private void readDeviceSerial() {
        // any failure after connecting starts the whole read over, until stop()
        while (!this.stopped) {
            try {
                while (!this.stopped) {
                    try {
                        if (!this.stopped) {
                            // A failed connect loops straight back to another connect with no
                            // pause, until one succeeds or stopped is set.
                            this.device.connect();
                            this.messageHandler.sendMessage(this.messageHandler
                                    .obtainText("设备连接成功,正在读取数据,请稍候..."));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    // At most the first 14 characters of the CSN are kept. Any exception outside
                    // the connect call reaches the outer catch and restarts the whole read.
                    String csn = this.device.getDeviceInfo().getCSN();
                    // For example, a 20-character CSN keeps characters 0 to 13 and a 10-character
                    // one is kept whole. A null CSN throws here.
                    this.serialNo = csn.substring(0, Math.min(14, csn.length()));
                    if (this.mode == 1) {
                        // Only the first four characters of the serial are looked up in the
                        // allowed list. On a match the full serial goes to activity 28 as "posid"
                        // together with fromAct, and the reading activity finishes.
                        if (AppManager.isInCsnoList(this.activity, this.serialNo.substring(
                                0, Math.min(4, this.serialNo.length())))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("posid", this.serialNo);
                            bundle.putInt("fromAct", this.sourceAct);
                            AppManager.INSTANCE.goToActivity(28, bundle);
                            this.activity.finish();
                        } else {
                            this.messageHandler.sendMessage(this.messageHandler
                                    .obtainText("不匹配的设备,不能绑定"));
                            this.messageHandler.sendMessage(this.messageHandler
                                    .obtainAlert("不匹配的设备,不能绑定"));
                        }
                        // Mode 1 returns after either outcome, so a device not in the list is not
                        // retried; the user only sees the text and the alert.
                        return;
                    }
                    if (this.mode == 2) {
                        // Mode 2 requires the serial as kept above to equal the posId of the
                        // current user.
                        if ((AppManager.INSTANCE.getUser() != null) && AppManager.INSTANCE.getUser().getPosId()
                                .equals(this.serialNo)) {
                            // The swipe runs on this same worker thread, and the read returns once
                            // swipeCard comes back.
                            swipeCard();
                        } else {
                            this.messageHandler.sendMessage(this.messageHandler
                                    .obtainAlert("此刷卡器与绑定的不一致,请更换刷卡器"));
                            // On a mismatch the loop connects and reads again until finished is
                            // set or stop() runs.
                            if (!this.finished) {
                                continue;
                            }
                        }
                    }
                    // Any mode other than 1 and 2 comes here right after the serial is kept. For
                    // example, mode 3 only sets serialNo, which is also what tells the timeout
                    // that a device answered.
                    return;
                }
            } catch (Exception e) {
                // ignored, the read is retried
            }
        }
    }

    /**
     * Waits for one card and hands its data on. The loop repeats only through the catch: an
     * exception while the device is still CONNECTED and finished is false shows a retry text and
     * waits again. Every other outcome reaches the break.
     */
    private void swipeCard() {
        while (true) {
            try {
                this.messageHandler.sendMessage(this.messageHandler.obtainState(2));
                this.messageHandler.sendMessage(this.messageHandler.obtainText(this.activity
                        .getResources().getString(R.string.shuaka)));
                // A null result ends the swipe with no message.
                ME11SwipResult swipResult = this.device.swipeCard(TimeUnit.MILLISECONDS);
                if (swipResult == null) {
                    break;
                }
                this.messageHandler.sendMessage(this.messageHandler.obtainText("正在获取数据,请稍候..."));
                ModuleType[] readModels = swipResult.getReadModels();
                // Only the first entry of getReadModels decides the path. A chip card starts EMV
                // with price parsed as a BigDecimal, and this method returns; the card data then
                // arrives through EmvCallback.
                if (readModels[0] == ModuleType.COMMON_ICCARD) {
                    this.device.startEmv(new BigDecimal(this.price),
                            new EmvCallback());
                    break;
                }
                // A read model other than the chip or stripe reader ends the swipe with nothing
                // handed on.
                if (readModels[0] != ModuleType.COMMON_SWIPER) {
                    break;
                }
                // extInfo becomes hex with spaces removed. Its first 16 hex characters become the
                // track header and the rest the track data, so 48 characters split into 16 and 32.
                // Fewer than 16 characters throws and goes to the catch.
                String trackInfo = Dump.getHexDump(swipResult
                        .getExtInfo()).replaceAll(" ", "");
                // Every F or f is removed from the account number, so "123456789F" becomes
                // "123456789".
                String cardNo = swipResult.getAccount().getAcctNo()
                        .replaceAll("(?i)F", "");
                // Only the last four digits are logged: "123456789" logs "****6789", and a number
                // of four or fewer digits logs "****".
                Log.e("CardReader", cardNo.length() > 4
                        ? "****" + cardNo.substring(cardNo.length() - 4) : "****");
                this.cardInfo = new CardInfo2();
                this.cardInfo.setPosId(this.serialNo);
                this.cardInfo.setCardNo(cardNo);
                this.cardInfo.setEntryMode("1021");
                this.cardInfo.setTrackData(trackInfo.substring(16,
                        trackInfo.length()));
                // The stripe path marks the IC data with "0"; chip reads put the EMV tag string
                // there instead.
                this.cardInfo.setIcData("0");
                this.cardInfo.setTrackHeader(trackInfo.substring(0,
                        16));
                // This is the same hand-off that onEmvFinished makes, but this path does not set
                // finished.
                if (this.operation == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cardinfo", this.cardInfo);
                    bundle.putString("pric", this.price);
                    bundle.putString("trade_no", this.tradeNo);
                    bundle.putString("txn_type", this.txnType);
                    // accountPay 22 adds "type" 3 to the bundle; any other value leaves "type"
                    // out.
                    if (this.accountPay == 22) {
                        bundle.putInt("type", 3);
                    }
                    AppManager.INSTANCE.goToActivity(26, bundle);
                    this.activity.finish();
                } else if (this.operation == 1) {
                    Intent intent = this.activity.getIntent();
                    intent.putExtra("cardinfo", this.cardInfo);
                    // Operations 1 and 2 behave the same way: the launching intent gets cardinfo,
                    // and the activity returns it with result code 273.
                    this.activity.setResult(273, intent);
                    this.activity.finish();
                } else if (this.operation == 2) {
                    Intent intent = this.activity.getIntent();
                    intent.putExtra("cardinfo", this.cardInfo);
                    this.activity.setResult(273, intent);
                    this.activity.finish();
                } else if (this.operation == 5) {
                    // The stripped number is compared with cardNo from the map. A mismatch, or no
                    // "cardno" at all, shows an alert and closes the activity without a hand-off.
                    if (cardNo.equals(this.cardNo)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cardinfo", this.cardInfo);
                        bundle.putString("pric", this.price);
                        bundle.putString("trade_no", this.tradeNo);
                        bundle.putString("txn_type", this.txnType);
                        if (this.accountPay == 22) {
                            bundle.putInt("type", 3);
                        }
                        AppManager.INSTANCE.goToActivity(26, bundle);
                        this.activity.finish();
                    } else {
                        this.messageHandler.sendMessage(this.messageHandler
                                .obtainAlert("此卡未审核，请添加银行卡，提交审核资料"));
                        this.activity.finish();
                    }
                }
            } catch (Exception e) {
                // When the device is no longer connected the swipe ends here. Reconnecting is left
                // to the close-event listener in start(), which calls dispatch(0).
                if (DeviceManager.DeviceConnState.CONNECTED == this.device.getConnState()) {
                    this.messageHandler.sendMessage(this.messageHandler
                            .obtainText("刷卡或者插卡失败" + e.getMessage() + ",请重新刷卡或者插卡"));
                    if (!this.finished) {
                        continue;
                    }
                }
            }
            break;
        }
    }

    @Override
    public final void start() {
        this.messageHandler.sendMessage(this.messageHandler.obtainState(1));
        this.messageHandler.sendMessage(this.messageHandler.obtainText(this.activity.getResources()
                .getString(R.string.shuakaqi)));
        this.device.init(this.activity, "com.newland.me.ME11Driver",
                new AudioPortV100ConnParams(), new DeviceEventListener() {
                    @Override
                    public final Handler getUIHandler() {
                        return null;
                    }

                    @Override
                    public final void onEvent(DeviceEvent event, Handler handler) {
                        ConnectionCloseEvent closeEvent = (ConnectionCloseEvent) event;
                        closeEvent.isSuccess();
                        // On a failed close event the read starts over with dispatch(0), which
                        // reconnects in a loop. The screen goes back to state 1 with a text asking
                        // for the reader again.
                        if (closeEvent.isFailed()) {
                            CardReader.this.dispatch(0);
                            CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                                    .obtainText("设备已经拔出,请插入刷卡器!!!"));
                            CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                                    .obtainState(1));
                        }
                    }
                });
        // Any cancel request left over from an earlier session is cleared before the first read,
        // and a stop() before this start no longer holds.
        this.cancelling = false;
        this.stopped = false;
        // Runs last, after both flags are cleared, so the first read is not turned into a cancel.
        dispatch(0);
    }

    @Override
    public final void stop() {
        this.stopped = true;
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
        }
        this.device.destroy();
    }

    /**
     * Runs once on the Timer thread and moves its work to the UI thread. An empty serialNo means
     * no serial was read within 120 seconds: it shows a toast, calls stop(), opens activity 92
     * with fromAct in mode 1, and finishes the activity. Otherwise it only cancels the timer and
     * itself.
     */
    final class TimeoutTask extends TimerTask {
        @Override
        public final void run() {
            try {
                CardReader.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (CardReader.this.serialNo.length() == 0) {
                            AppManager.showToast("操作超时,请重试。");
                            CardReader.this.stop();
                            if (CardReader.this.mode == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("fromAct", CardReader.this.sourceAct);
                                AppManager.INSTANCE.goToActivity(92, bundle);
                            }
                            CardReader.this.activity.finish();
                        } else {
                            if (CardReader.this.timer != null) {
                                CardReader.this.timer.cancel();
                            }
                            if (CardReader.this.timeoutTask != null) {
                                CardReader.this.timeoutTask.cancel();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the chip session started in swipeCard. onRequestOnline builds the card data and
     * onEmvFinished delivers it. Requests for application selection or PIN entry get a text
     * message and cancelEmv.
     */
    private final class EmvCallback implements
            EmvTransListener {
        @Override
        public final void onError(EmvTransController emvTransController,
                                  Exception e) {
        }

        @Override
        public final void onRequestSelectApplication(EmvTransController emvTransController,
                                                     EmvTransInfo emvTransInfo) throws Exception {
            CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                    .obtainText("错误的事件返回，不可能要求应用选择！"));
            emvTransController.cancelEmv();
        }

        @Override
        public final void onRequestTransferConfirm(EmvTransController emvTransController,
                                                   EmvTransInfo emvTransInfo) throws Exception {
        }

        @Override
        public final void onRequestPinEntry(EmvTransController emvTransController,
                                            EmvTransInfo emvTransInfo) throws Exception {
            CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                    .obtainText("错误的事件返回，不可能要求密码输入"));
            emvTransController.cancelEmv();
        }

        @Override
        public final void onRequestOnline(EmvTransController emvTransController,
                                          EmvTransInfo emvTransInfo) throws Exception {
            // collect the EMV tags of the card into the IC data of the card info
            StringBuilder DE55Builder = new StringBuilder();
            String field9F26 = Dump.getHexDump(emvTransInfo
                    .getAppCryptogram()).replaceAll(" ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F26:" + field9F26));
            byte cryptogramInformationData = emvTransInfo
                    .getCryptogramInformationData();
            // Masking with 0xFF keeps a negative byte positive, so (byte)0x80 gives "80" rather
            // than "ffffff80". toHexString adds no leading zero, so 0x05 gives "5".
            String strHex9f27 = Integer.toHexString(cryptogramInformationData & 0xFF);
            DE55Builder.append(AppManager.buildLengthPrefixed("9F27:" + strHex9f27));
            Log.e("CardReader", "tag_9F27:" + cryptogramInformationData);
            String field9F10 = Dump.getHexDump(emvTransInfo
                    .getIssuerApplicationData()).replaceAll(" ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F10:" + field9F10));
            String field9F37 = Dump.getHexDump(emvTransInfo
                    .getUnpredictableNumber()).replaceAll(" ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F37:" + field9F37));
            String field9F36 = Dump.getHexDump(emvTransInfo
                    .getAppTransactionCounter()).replaceAll(" ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F36:" + field9F36));
            String field95 = Dump.getHexDump(
                    emvTransInfo.getTerminalVerificationResults()).replaceAll(
                    " ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("95:" + field95));
            String field9A = emvTransInfo.getTransactionDate().replaceAll(" ",
                    "");
            Log.e("info", "tag_9A=" + field9A);
            DE55Builder.append(AppManager.buildLengthPrefixed("9A:" + field9A));
            int field9C = emvTransInfo.getTransactionType();
            // A "0" goes in front of the int, so type 0 gives "9C:00".
            DE55Builder.append(AppManager.buildLengthPrefixed("9C:0" + field9C));
            String field9F02 = emvTransInfo.getAmountAuthorisedNumeric()
                    .replaceAll(" ", "");
            // This pads with leading zeros to 12 characters, so "100" becomes "000000000100" and a
            // value already 12 long stays as it is.
            while (field9F02.length() < 12) {
                field9F02 = "0" + field9F02;
            }
            DE55Builder.append(AppManager.buildLengthPrefixed("9F02:" + field9F02));
            String field5F2A = emvTransInfo
                    .getTransactionCurrencyCode().replaceAll(" ", "");
            // A "0" is put in front of the code, so "123" becomes "0123"; 9F1A below gets the same
            // prefix.
            DE55Builder.append(AppManager.buildLengthPrefixed("5F2A:0" + field5F2A));
            String field82 = Dump.getHexDump(
                    emvTransInfo.getApplicationInterchangeProfile()).replaceAll(
                    " ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("82:" + field82));
            String field9F1A = emvTransInfo.getTerminalCountryCode()
                    .replaceAll(" ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F1A:0" + field9F1A));
            String field9F03 = emvTransInfo.getAmountOtherNumeric()
                    .replaceAll(" ", "");
            // This uses the same padding as 9F02: leading zeros up to 12 characters.
            while (field9F03.length() < 12) {
                field9F03 = "0" + field9F03;
            }
            DE55Builder.append(AppManager.buildLengthPrefixed("9F03:" + field9F03));
            String field9F33 = Dump.getHexDump(
                    emvTransInfo.getTerminal_capabilities()).replaceAll(" ",
                    "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F33:" + field9F33));
            String field9F34 = Dump.getHexDump(emvTransInfo.getCvmRslt())
                    .replaceAll(" ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F34:" + field9F34));
            String field9F35 = emvTransInfo.getTerminalType().replaceAll(" ",
                    "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F35:" + field9F35));
            String field9F1E = emvTransInfo.getInterface_device_serial_number().replaceAll(" ", "");

            for (int i = 0; i < field9F1E.length(); ++i) {
                char c = field9F1E.charAt(i);
                if (('a' <= c) && (c <= 'z') || ('A' <= c) && (c <= 'Z')) {
                    field9F1E = field9F1E.replace(c, '0');
                }
            }
            // a fixed interface device serial number is sent
            DE55Builder.append(AppManager.buildLengthPrefixed("9F1E:3030303030303031"));
            String field84 = Dump.getHexDump(
                    emvTransInfo.getDedicatedFileName()).replaceAll(" ", "");
            Log.e("CardReader", "tag_84:" + field84);
            DE55Builder.append(AppManager.buildLengthPrefixed("84:" + field84));
            String field9F09 = Dump.getHexDump(
                    emvTransInfo.getAppVersionNumberTerminal()).replaceAll(" ",
                    "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F09:" + field9F09));
            String field9F41 = Dump.getHexDump(
                    emvTransInfo.getTransactionSequenceCounter()).replaceAll(
                    " ", "");
            DE55Builder.append(AppManager.buildLengthPrefixed("9F41:" + field9F41));
            String cardNo = emvTransInfo.getCardNo();
            String cardSequenceNumber = emvTransInfo.getCardSequenceNumber();
            String trackInfo = Dump.getHexDump(
                    emvTransInfo.getTrack_2_eqv_data()).replaceAll(" ", "");
            // A new cardInfo replaces any earlier result, and onEmvFinished sees chip data only if
            // this callback ran.
            CardReader.this.cardInfo = new CardInfo2();
            CardReader.this.cardInfo.setPosId(CardReader.this.serialNo);
            // Same split as the stripe path: the first 16 hex characters are the header and the
            // rest is track data. A shorter value throws out of this callback.
            CardReader.this.cardInfo.setTrackData(trackInfo.substring(16,
                    trackInfo.length()));
            // The IC data is the tag string, "@", the first four characters of the expiration
            // date, "@", then the card sequence number. An expiry shorter than four characters
            // throws.
            CardReader.this.cardInfo.setIcData(DE55Builder + "@"
                    + emvTransInfo.getCardExpirationDate().substring(0, 4)
                    + "@" + cardSequenceNumber);
            CardReader.this.cardInfo.setTrackHeader(trackInfo.substring(0, 16));
            CardReader.this.cardInfo.setCardNo(cardNo);
            CardReader.this.cardInfo.setEntryMode("1051");

            // The online request is answered from here with authorisation response code "00"; this
            // method contacts no host.
            SecondIssuanceRequest secondIssuanceRequest = new SecondIssuanceRequest();
            secondIssuanceRequest.setAuthorisationResponseCode("00");
            emvTransController.secondIssuance(secondIssuanceRequest);
        }

        @Override
        public final void onFallback(EmvTransInfo emvTransInfo) throws Exception {
        }

        @Override
        public final void onEmvFinished(boolean approved, EmvTransInfo emvTransInfo) throws Exception {
            if (CardReader.this.finished) {
                return;
            }
            if (CardReader.this.operation == 0) {
                if (CardReader.this.icBlocked == 1) {
                    CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                            .obtainText("IC卡暂不支持转账汇款和信用卡还款的功能!!!"));
                    return;
                }
                if (CardReader.this.cardInfo == null) {
                    CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                            .obtainText("插卡失败,请重插..."));
                    CardReader.this.dispatch(1);
                } else {
                    CardReader.this.finished = true;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cardinfo", CardReader.this.cardInfo);
                    bundle.putString("pric", CardReader.this.price);
                    bundle.putString("trade_no", CardReader.this.tradeNo);
                    bundle.putString("txn_type", CardReader.this.txnType);
                    if (CardReader.this.accountPay == 22) {
                        bundle.putInt("type", 3);
                    }
                    AppManager.INSTANCE.goToActivity(26, bundle);
                    CardReader.this.activity.finish();
                    return;
                }
            } else if (CardReader.this.operation == 1) {
                // Operations 1 and 2 set finished and return cardInfo with result code 273, even
                // when it is null.
                CardReader.this.finished = true;
                Intent intent = CardReader.this.activity.getIntent();
                intent.putExtra("cardinfo", CardReader.this.cardInfo);
                CardReader.this.activity.setResult(273, intent);
                CardReader.this.activity.finish();
            } else if (CardReader.this.operation == 2) {
                CardReader.this.finished = true;
                Intent intent = CardReader.this.activity.getIntent();
                intent.putExtra("cardinfo", CardReader.this.cardInfo);
                CardReader.this.activity.setResult(273, intent);
                CardReader.this.activity.finish();
            } else if (CardReader.this.operation == 5) {
                if (CardReader.this.icBlocked == 1) {
                    CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                            .obtainText("IC卡暂不支持转账汇款和信用卡还款的功能!!!"));
                    return;
                }
                if (CardReader.this.cardInfo == null) {
                    CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                            .obtainText("插卡失败,请重插..."));
                    CardReader.this.dispatch(1);
                } else {
                    CardReader.this.finished = true;
                    // finished is already set, so a card number that differs from cardNo ends the
                    // read too: the alert is shown and the activity closes.
                    if (CardReader.this.cardInfo.getCardNo().equals(CardReader.this.cardNo)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cardinfo", CardReader.this.cardInfo);
                        bundle.putString("pric", CardReader.this.price);
                        bundle.putString("trade_no", CardReader.this.tradeNo);
                        bundle.putString("txn_type", CardReader.this.txnType);
                        if (CardReader.this.accountPay == 22) {
                            bundle.putInt("type", 3);
                        }
                        AppManager.INSTANCE.goToActivity(26, bundle);
                        CardReader.this.activity.finish();
                        return;
                    }
                    CardReader.this.messageHandler.sendMessage(CardReader.this.messageHandler
                            .obtainAlert("此卡未审核，请添加银行卡，提交审核资料"));
                    CardReader.this.activity.finish();
                }
            }
        }

    }
}
