/*
 * Runs a card reader session inside an Activity. The constructor reads launch options from a map
 * and starts a 120-second timer. startCardReading then creates cardReader with a ReaderCallback,
 * and the callback methods advance the session from there. Device info either binds a new reader
 * (mode 1) or checks it against the logged-in user's posId before card checking starts (mode 2).
 * Each swiped or chip-read card becomes a CardInfo2 that, depending on type, opens another screen
 * through AppManager or goes back to the caller with result code 273. Status text, alerts and
 * state numbers go out through the MessageHandler, while TimeoutTask and release share timer,
 * timeoutTask and cardReader.
 */
package com.mirivel.pay.reader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mirivel.R;
import com.mirivel.crypto.PinEncryptor;
import com.mirivel.model.CardInfo2;
import com.mirivel.swiper.ActivationLoader;
import com.mirivel.swiper.MessageHandler;
import com.mirivel.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷卡Controller
 */
public final class CardReaderController extends ActivationLoader {
    /**
     * Counts TIMEOUT errors already answered by a plain retry. It starts at 0, and once it reaches
     * 1 the next TIMEOUT opens the auto-config dialog instead.
     */
    private int retryCount;
    /**
     * Created in startCardReading and set back to null by release. scheduleCardCheck skips its
     * work while this is null, but most other methods use it without a check, so they depend on
     * startCardReading having run first.
     */
    private com.bbpos.c.b cardReader;
    private Activity activity;
    /**
     * Reader id taken from the "csn" device info field and cut to at most 14 characters.
     * TimeoutTask treats an empty value as meaning no reader id ever arrived, and the chip path
     * stores it as the KSN.
     */
    private String posId = "";
    /**
     * Reset to false by startCheckCard and read in g() to choose the boolean passed to
     * cardReader.a.
     */
    private boolean cancelled = false;
    /**
     * Runs TimeoutTask once. It is cancelled by release, or by TimeoutTask itself when a posId is
     * already known.
     */
    private Timer timer = new Timer();
    private TimeoutTask timeoutTask;
    private MessageHandler messageSender;
    /**
     * PIN accepted by the dialog's confirm button. h(String) later passes it to PinEncryptor to
     * build the pin block.
     */
    private String pin;
    /**
     * Auto-config progress dialog. It is non-null only while auto configuration runs and is set to
     * null when that ends or fails, so later progress updates are ignored.
     */
    private ProgressDialog progressDialog;
    private Dialog pinDialog;
    /**
     * Rebuilt from scratch on each card read before it is sent to the next screen or back to the
     * caller.
     */
    private CardInfo2 cardInfo;
    /**
     * Amount passed to cardReader in the no-argument a() callback. It is forced to "0.01" when
     * type is 1.
     */
    private String price;
    private String tradeNo;
    private String txnType;
    private Handler handler;
    // 工作模式 : 绑定设备（1），校验已绑定的设备后刷卡（2）
    private int mode;
    /**
     * Decides where card data goes: 0 opens a payment screen, 1 and 2 return the data through
     * setResult, and 5 first checks it against cardNo. Type 2 also sends an inserted chip card
     * through cardReader.d() instead of the full chip table.
     */
    private int type;
    /**
     * Passed on unchanged in the bundles for screens 28 and 92.
     */
    private int fromAct;
    /**
     * When it is 22, the forwarded bundle gets an extra "type" of 1 on the swipe path and 3 on the
     * chip path.
     */
    private int isAccountPay;
    /**
     * Card number expected in type 5. A swiped PAN must equal it exactly, while a chip read's
     * masked PAN only has to match it digit by digit.
     */
    private String cardNo;

    /**
     * When it is 1, inserted chip cards are refused with an alert. It defaults to 0 when the map
     * lacks the key.
     */
    private int isStand;

    /**
     * Every map value goes through String.valueOf, so both numbers and strings are accepted, but
     * the integer keys throw NumberFormatException if the text is not numeric. A null map leaves
     * every option at its default. The 120 seconds count from construction, not from
     * startCardReading.
     */
    public CardReaderController(Activity activity, int mode, MessageHandler messageSender, Map<String, Object> map) {
        this.activity = activity;
        this.mode = mode;
        this.messageSender = messageSender;
        this.handler = new Handler();
        if (map != null) {
            if (map.containsKey("fromAct"))
                this.fromAct = Integer.parseInt(String.valueOf(map.get("fromAct")));

            if (map.containsKey("trade_no"))
                this.tradeNo = String.valueOf(map.get("trade_no"));

            if (map.containsKey("txn_type"))
                this.txnType = String.valueOf(map.get("txn_type"));

            if (map.containsKey("type"))
                this.type = Integer.parseInt(String.valueOf(map.get("type")));

            if (map.containsKey("price"))
                this.price = String.valueOf(map.get("price"));
            //是否是账户支付
            if (map.containsKey("isAccountpay"))
                this.isAccountPay = Integer.parseInt(String.valueOf(map.get("isAccountpay")));

            if (map.containsKey("cardno"))
                this.cardNo = String.valueOf(map.get("cardno"));

            if (map.containsKey("isStand"))
                this.isStand = Integer.parseInt(String.valueOf(map.get("isStand")));
            else
                this.isStand = 0;
            // Runs after price has been read, so type 1 always replaces any given price with 0.01.
            if (this.type == 1)
                this.price = "0.01";
        }

        timeoutTask = new TimeoutTask();
        // 120000 ms is 120 seconds, the same limit given to the reader's own check steps. The task
        // fires only once.
        timer.schedule(timeoutTask, 120000L);

    }

    @Override
    public final void startCardReading() {
        // State 1 is the same state that j() sends when it asks for the reader to be plugged in.
        this.messageSender.sendMessage(this.messageSender.obtainState(1));
        // The ReaderCallback passed here is the route by which every later step comes back to this
        // controller.
        cardReader = com.bbpos.c.b.a(activity, new ReaderCallback());
        cardReader.j();
        cardReader.l();
        // The check is scheduled now only when cardReader.f() returns true. Otherwise the prompt
        // is shown and the flow waits for a callback such as i(), which schedules the check
        // itself.
        if (cardReader.f()) {
            scheduleCardCheck();
        } else {
            this.messageSender.sendMessage(this.messageSender.obtainText("请插入刷卡器..."));
        }
    }


    @Override
    public final void release() {
        if (timer != null)
            timer.cancel();
        if (timeoutTask != null)
            timeoutTask.cancel();
        if (cardReader != null) {
            cardReader.i();
            cardReader.k();
            cardReader = null;
        }
    }

    /**
     * Opens a non-cancelable progress dialog with a 0–100 range and then calls cardReader.g().
     * Progress arrives through a(double), and the dialog is closed by d(boolean, String) on
     * completion or by the a(error) callback on failure. It is reached only from the second and
     * later TIMEOUT errors.
     */
    public final void showAutoConfigDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("自动配置中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        // The cancel button calls cardReader.h() and goes straight back to scheduling a card
        // check, without waiting for any result.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messageSender.sendMessage(messageSender.obtainText("正在取消自动设置..."));
                cardReader.h();
                scheduleCardCheck();
            }
        });
        progressDialog.show();
        cardReader.g();
    }

    /**
     * Defers cardReader.e() by 1000 ms through the Handler created in the constructor. Its callers
     * are startCardReading, the first TIMEOUT retry, the auto-config cancel button, auto-config
     * completion and i().
     */
    public final void scheduleCardCheck() {
        if (cardReader != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardReader.e();
                }
            }, 1000);
        }
    }

    /**
     * Asks the reader for either a swipe or an insert, with a 120-second limit. The outcome comes
     * back in the a(result, decodeData) callback, whose retry branches call this method again.
     */
    public final void startCheckCard() {
        cancelled = false;
        Hashtable<String, Object> checkCardTable = new Hashtable<String, Object>();
        checkCardTable.put("checkCardTimeout", "120");
        checkCardTable.put("checkCardMode", com.bbpos.c.b.c.SWIPE_OR_INSERT);
        cardReader.a(checkCardTable);
    }

    /**
     * Builds a non-cancelable PIN dialog that can only be left by confirm, bypass or cancel.
     */
    public final void showPinDialog() {
        pinDialog = new Dialog(activity);
        pinDialog.setContentView(R.layout.pin_dialog);
        pinDialog.setCancelable(false);
        pinDialog.setTitle("请输入银行卡密码");
        // 确定
        pinDialog.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pin = ((EditText) pinDialog.findViewById(R.id.pinEditText)).getText().toString().trim();
                // Only exactly six characters after trimming are accepted. For example, "12345"
                // shows a toast and keeps the dialog open.
                if (pin.length() == 6) {
                    // The PIN is also kept in the pin field, because h(String) needs it later to
                    // build the pin block.
                    cardReader.b(pin);
                    pinDialog.dismiss();
                    messageSender.sendMessage(messageSender.obtainText("请稍候...."));
                } else {
                    AppManager.INSTANCE.showToast("请正确输入密码");
                }
            }
        });

        // bypass
        pinDialog.findViewById(R.id.bypassButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cardReader.a() without any PIN, and the pin field keeps whatever value it
                // had.
                cardReader.a();
                pinDialog.dismiss();
            }
        });

        // 取消
        pinDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cardReader.b() and closes the dialog, then ends the whole activity.
                cardReader.b();
                pinDialog.dismiss();
                activity.finish();
            }
        });

        pinDialog.show();
    }

    /**
     * Receives every result from cardReader. Many of its methods are empty, and only those with a
     * body move the flow on. It reads and writes the outer fields, so these callbacks and the
     * dialog handlers share cardReader, cardInfo, pin, posId and progressDialog.
     */
    private final class ReaderCallback implements com.bbpos.c.b.g {

        @Override
        public final void a() {
            // Answers with the price field, an empty string, and the fixed "156" and GOODS
            // arguments. Price is null here if the map had no "price" entry and type was not 1.
            cardReader.a(price, "", "156", com.bbpos.c.b.r.GOODS);
        }

        @Override
        public final void a(double progress) {
            // Ignored unless the auto-config dialog is showing. The double is cut off, not
            // rounded, so 42.7 shows as 42.
            if (progressDialog != null) {
                progressDialog.setProgress((int) progress);
            }
        }

        @Override
        public final void a(com.bbpos.c.a adapterInfo) {
        }

        @Override
        public final void a(com.bbpos.c.b.a error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only PHONE_NOT_SUPPORTED and INTERRUPTED produce a message, sent both as text and as
            // an alert. Any other value just closes the dialog.
            if (error == com.bbpos.c.b.a.PHONE_NOT_SUPPORTED) {
                messageSender.sendMessage(messageSender.obtainText("自动适配错误：不支持手机型号"));
                messageSender.sendMessage(messageSender.obtainAlert("自动适配错误：不支持手机型号"));
            } else if (error == com.bbpos.c.b.a.INTERRUPTED) {
                messageSender.sendMessage(messageSender.obtainText("自动适配错误：被中断"));
                messageSender.sendMessage(messageSender.obtainAlert("自动适配错误：被中断"));
            }
        }

        @Override
        public final void a(com.bbpos.c.b.b_2 batteryLevel) {
            // Only LOW and CRITICALLY_LOW are reported, and every other level stays silent.
            if (batteryLevel == com.bbpos.c.b.b_2.LOW) {
                messageSender.sendMessage(messageSender.obtainText("装置电量不足，请充电..."));
            } else if (batteryLevel == com.bbpos.c.b.b_2.CRITICALLY_LOW) {
                messageSender.sendMessage(messageSender.obtainText("装置电量严重不足并已断电..."));
            }
        }

        @Override
        public final void a(com.bbpos.c.b.c checkCardMode) {
            // State 2 follows the state 1 that startCardReading sent.
            messageSender.sendMessage(messageSender.obtainText("请刷卡或者插卡..."));
            messageSender.sendMessage(messageSender.obtainState(2));
        }

        @Override
        public final void a(com.bbpos.c.b.d checkCardResult, final Hashtable<String, String> decodeData) {
            // NONE, BAD_SWIPE, NO_RESPONSE and USE_ICC_CARD restart the check at once. NOT_ICC
            // restarts it after 3 seconds so its message can be read, and TRACK2_ONLY starts
            // nothing further.
            if (checkCardResult == com.bbpos.c.b.d.NONE) {
                startCheckCard();
            } else if (checkCardResult == com.bbpos.c.b.d.ICC) {
                Log.i("robin", "------CheckCardResult.ICC");
                // With isStand set to 1, an inserted chip card only gets an alert, and no new
                // check is started.
                if (isStand == 1){
                    messageSender.sendMessage(messageSender.obtainText("IC卡暂不支持转账汇款和信用卡还款的功能!!!"));
                    messageSender.sendMessage(messageSender.obtainAlert("IC卡暂不支持转账汇款和信用卡还款的功能!!!"));
                }else {
                    messageSender.sendMessage(messageSender.obtainText("IC卡已插入请稍候..."));
                    // For type 2, chip cards go through cardReader.d() instead of the table below.
                    // f(String) is the callback that returns such a card number to the caller when
                    // type is 2.
                    if (type == 2) {
                        cardReader.d();
                    } else {
                        // The terminal time uses two digits each for year, month, day, hour,
                        // minute and second, 12 characters in all. d() builds the same format.
                        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
                        String terminalTime = format.format(Calendar.getInstance().getTime());

                        Hashtable<String, Object> icTable = new Hashtable<String, Object>();
                        icTable.put("terminalTime", terminalTime);
                        // Every step limit is 120 seconds, matching the controller's overall
                        // timeout.
                        icTable.put("checkCardTimeout", "120");
                        icTable.put("setAmountTimeout", "120");
                        icTable.put("selectApplicationTimeout", "120");
                        icTable.put("finalConfirmTimeout", "120");
                        icTable.put("onlineProcessTimeout", "120");
                        icTable.put("pinEntryTimeout", "120");
                        icTable.put("emvOption", "START");
                        icTable.put("checkCardMode", com.bbpos.c.b.c.SWIPE_OR_INSERT);

                        cardReader.b(icTable);
                    }
                }
            } else if (checkCardResult == com.bbpos.c.b.d.NOT_ICC) {
                messageSender.sendMessage(messageSender.obtainText("不是正确的IC卡,请更换正确的IC卡"));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCheckCard();
                    }
                }, 3000);
            } else if (checkCardResult == com.bbpos.c.b.d.BAD_SWIPE) {
                messageSender.sendMessage(messageSender.obtainText("刷卡不良好,请重新刷卡"));
                startCheckCard();
            } else if (checkCardResult == com.bbpos.c.b.d.MCR) {
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String pan = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardHolderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                // A missing track 2 or track 3 becomes an empty string, so CardInfo2 never
                // receives null for these two.
                if (encTrack2 == null) encTrack2 = "";
                String encTrack3 = decodeData.get("encTrack3");
                if (encTrack3 == null) encTrack3 = "";
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                cardInfo = new CardInfo2();
                // Keeps only the first 14 characters of the KSN, the same length that posId is cut
                // to.
                cardInfo.setKsn(ksn.substring(0, 14));
                cardInfo.setEncTrack2(encTrack2);
                cardInfo.setEncTrack3(encTrack3);
                // The swipe path uses entry mode "1021", while the chip path in h(String) uses
                // "1051".
                cardInfo.setEntryMode("1021");
                cardInfo.setConditionCode("0");
                cardInfo.setRandomNumber(randomNumber);
                cardInfo.setPan(pan);
                cardInfo.setExpiryDate(expiryDate);

                // Type 0 opens screen 26 with the card, price, trade number and transaction type,
                // and marks the card type as 1.
                if (type == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cardinfo", cardInfo);
                    bundle.putString("pric", price);
                    bundle.putString("trade_no", tradeNo);
                    bundle.putString("txn_type", txnType);
                    cardInfo.setCardType(1);
                    if (isAccountPay == 22) {
                        bundle.putInt("type", 1);
                    }
                    AppManager.INSTANCE.goToActivity(26, bundle);
                    activity.finish();
                } else if (type == 1) {
                    cardInfo.setCardType(1);
                    Intent intent = activity.getIntent();
                    intent.putExtra("cardinfo", cardInfo);
                    activity.setResult(273, intent);
                    activity.finish();
                } else if (type == 2) {
                    Intent intent = activity.getIntent();
                    intent.putExtra("cardinfo", cardInfo);
                    activity.setResult(273, intent);
                    activity.finish();

                    startCheckCard();
                } else if (type == 5) {
                    // Type 5 needs the full swiped PAN to equal cardNo exactly. Because equals is
                    // called on pan, a null cardNo simply fails the test and shows the toast.
                    if (pan.equals(cardNo)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cardinfo", cardInfo);
                        bundle.putString("pric", price);
                        bundle.putString("trade_no", tradeNo);
                        bundle.putString("txn_type", txnType);
                        cardInfo.setCardType(1);
                        if (isAccountPay == 22) {
                            bundle.putInt("type", 1);
                        }
                        AppManager.INSTANCE.goToActivity(26, bundle);
                        activity.finish();
                    } else {
                        AppManager.INSTANCE.showToast("此卡未审核，请添加银行卡，提交审核资料");
                        activity.finish();
                    }
                }
            } else if (checkCardResult == com.bbpos.c.b.d.NO_RESPONSE) {
                startCheckCard();
            } else if (checkCardResult == com.bbpos.c.b.d.TRACK2_ONLY) {

            } else if (checkCardResult == com.bbpos.c.b.d.USE_ICC_CARD) {
                startCheckCard();
            }
        }

        @Override
        public final void a(com.bbpos.c.b.e setAmountResult) {
        }

        @Override
        public final void a(com.bbpos.c.b.l error) {
            // CMD_NOT_AVAILABLE is ignored entirely, and of the other values only those with a
            // toast are shown to the user.
            if (error != com.bbpos.c.b.l.CMD_NOT_AVAILABLE) {
                if (error == com.bbpos.c.b.l.TIMEOUT) {
                    // The first TIMEOUT raises retryCount from 0 to 1 and retries the check after
                    // one second. Every later TIMEOUT starts auto configuration, since nothing
                    // shown here lowers the counter again.
                    if (retryCount <= 0) {
                        retryCount += 1;
                        scheduleCardCheck();
                    } else {
                        AppManager.INSTANCE.showToast("装置没有回覆,自动配置中....");
                        showAutoConfigDialog();
                    }
                } else if (error == com.bbpos.c.b.l.DEVICE_RESET) {
                    AppManager.INSTANCE.showToast("装置已重置");
                } else if (error == com.bbpos.c.b.l.UNKNOWN) {
                    AppManager.INSTANCE.showToast("未知的错误");
                } else if (error == com.bbpos.c.b.l.DEVICE_BUSY) {
                    AppManager.INSTANCE.showToast("装置忙碌");
                } else if (error == com.bbpos.c.b.l.INPUT_OUT_OF_RANGE) {
                    AppManager.INSTANCE.showToast("超出范围的输入");
                } else if (error == com.bbpos.c.b.l.INPUT_INVALID_FORMAT) {
                    AppManager.INSTANCE.showToast("输入格式无效");
                } else if (error == com.bbpos.c.b.l.INPUT_ZERO_VALUES) {
                    AppManager.INSTANCE.showToast("输入是零值");
                } else if (error == com.bbpos.c.b.l.INPUT_INVALID) {

                } else if (error == com.bbpos.c.b.l.CASHBACK_NOT_SUPPORTED) {

                } else if (error == com.bbpos.c.b.l.CRC_ERROR) {
                    AppManager.INSTANCE.showToast("CRC错误");
                } else if (error == com.bbpos.c.b.l.COMM_ERROR) {
                    AppManager.INSTANCE.showToast("通讯错误");
                }
            }
        }

        @Override
        public final void a(com.bbpos.c.b.p emvCardDataResult) {
        }

        @Override
        public final void a(com.bbpos.c.b.p emvCardDataResult, String cardholderName) {
        }

        @Override
        public final void a(com.bbpos.c.b.q emvCardDataResult) {
        }

        @Override
        public final void a(String dataEncryption) {
        }

        @Override
        public final void a(ArrayList<String> AIDs) {
        }

        @Override
        public final void a(Hashtable<String, String> emvData) {
        }

        @Override
        public final void a(List<com.bbpos.c.a> publicKeyInfo) {
        }

        @Override
        public final void a(boolean isOnline) {
        }

        @Override
        public final void a(boolean isOnline, String tlv) {
        }

        @Override
        public final void a(boolean isOnline, String tlv, int confirmationCode) {
        }

        @Override
        public final void a(boolean isOnline, String tlv, String randomNumber, int errorCode) {
        }

        /**
         * Prompts for the PIN. The value entered in the dialog is what h(String) later encrypts.
         */
        @Override
        public final void b() {
            messageSender.sendMessage(messageSender.obtainText("请输入银行卡密码"));
            showPinDialog();
        }

        @Override
        public final void b(String ksn) {
        }

        @Override
        public final void b(Hashtable<String, String> emvData) {
        }

        @Override
        public final void b(boolean timedOut) {
        }

        @Override
        public final void b(boolean beeped, String cid) {
        }

        @Override
        public final void c() {
        }

        @Override
        public final void c(String amount) {
        }

        @Override
        public final void c(Hashtable<String, String> emvData) {
        }

        @Override
        public final void c(boolean needToRemoveCard) {
        }

        @Override
        public final void c(boolean isSuccess, String stc) {
        }

        @Override
        public final void d() {
            // Replies with the current terminal time in the same 12-character format used in the
            // chip table.
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            String terminalTime = format.format(Calendar.getInstance().getTime());
            cardReader.c(terminalTime);
        }

        @Override
        public final void d(String tags) {
        }

        @Override
        public final void d(Hashtable<Integer, String> emvReport) {
        }

        @Override
        public final void d(boolean hasSwiper) {
        }

        @Override
        public final void d(boolean isSuccess, String serialNumber) {
            // This runs whatever isSuccess is, so a failed auto configuration also closes the
            // dialog and resumes card checks.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            messageSender.sendMessage(messageSender.obtainAlert("完成自动适配"));
            scheduleCardCheck();
        }

        @Override
        public final void e() {
        }

        @Override
        public final void e(String displayMsg) {
        }

        @Override
        public final void e(Hashtable<String, String> deviceInfoData) {
            // A missing csn gives an empty posId, which keeps TimeoutTask on its timeout path. At
            // most 14 characters are kept, so a 20-character csn is cut to its first 14.
            posId = deviceInfoData.get("csn") == null ? "" : deviceInfoData.get("csn");
            posId = posId.substring(0, Math.min(14, posId.length()));
            // In mode 1, the first four characters (fewer if posId is shorter) are the prefix
            // passed to isInCsnoList. A match opens screen 28 with posId and fromAct.
            if (mode == 1) {
                if (AppManager.INSTANCE.isInCsnoList(activity, posId.substring(0, Math.min(4, posId.length())))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("posid", posId);
                    bundle.putInt("fromAct", fromAct);
                    AppManager.INSTANCE.goToActivity(28, bundle);
                    activity.finish();
                } else {
                    messageSender.sendMessage(messageSender.obtainText("不匹配的设备,不能绑定"));
                    messageSender.sendMessage(messageSender.obtainAlert("不匹配的设备,不能绑定"));
                }
            } else if (mode == 2) {
                // Card checking starts only when a user is logged in and that user's posId equals
                // this reader's shortened id. Otherwise an alert asks for a different reader.
                if (AppManager.INSTANCE.getUser() != null && AppManager.INSTANCE.getUser().getPosId().equals(posId))
                    startCheckCard();
                else
                    messageSender.sendMessage(messageSender.obtainAlert("此刷卡器与绑定的不一致,请更换刷卡器"));
            }
        }

        @Override
        public final void f() {
        }

        @Override
        public final void f(String cardNumber) {
            // Acts only for a non-empty number when type is 2, returning a CardInfo2 that holds
            // just the PAN under result code 273.
            if (cardNumber != null && cardNumber.length() > 0) {
                if (type == 2) {
                    cardInfo = new CardInfo2();
                    cardInfo.setPan(cardNumber);
                    Intent intent = activity.getIntent();
                    intent.putExtra("cardinfo", cardInfo);
                    activity.setResult(273, intent);
                    activity.finish();
                }
            }
        }

        @Override
        public final void g() {
            // Passes true unless cancelled is set, and startCheckCard resets cancelled to false
            // each time it runs.
            if (!cancelled) {
                cardReader.a(true);
            } else {
                cardReader.a(false);
            }
        }

        @Override
        public final void g(String serialNumber) {

        }

        @Override
        public final void h() {
            messageSender.sendMessage(messageSender.obtainText("装置未插上"));

        }

        @Override
        public final void h(String tlv) {
            // Decodes the TLV string into a map through the static e(tlv). Its keys include named
            // fields as well as tag codes such as "5F34" and "5F24".
            Hashtable<String, String> decodeData = com.bbpos.c.b.e(tlv);
            String maskedPan = decodeData.get("maskedPAN");
            String encOnlineMessage = decodeData.get("encOnlineMessage");
            String seqNo = decodeData.get("5F34");
            if (seqNo == null) {
                seqNo = "";
            }
            // 取卡序列号的最后一位
            if (seqNo.length() > 0) {
                // For example, "01" becomes "1", and a missing value stays empty.
                seqNo = seqNo.substring(seqNo.length() - 1, seqNo.length());
            }
            String expiryDate = decodeData.get("5F24");
            if (expiryDate == null) {
                expiryDate = "";
            } else {
                // Keeps the first four characters of the value, so a six-character value loses its
                // last two.
                expiryDate = expiryDate.substring(0, 4);
            }

            String randomNumber = decodeData.get("encTrack2EqRandomNumber");
            String encTrack2Eq = decodeData.get("encTrack2Eq");

            cardInfo = new CardInfo2();
            cardInfo.setKsn(posId);
            cardInfo.setEncTrack2(encTrack2Eq);
            // The three values are joined with @: the encrypted online message, the four-character
            // expiry and the one-character sequence number, giving for example msg@abcd@1.
            cardInfo.setEncTrack3(encOnlineMessage + "@" + expiryDate + "@" + seqNo);
            cardInfo.setEntryMode("1051");
            cardInfo.setConditionCode("0");
            cardInfo.setRandomNumber(randomNumber);
            cardInfo.setEncOnlineMessage(encOnlineMessage);
            cardInfo.setPan(maskedPan);
            cardInfo.setCardSeqNo(seqNo);

            // The pin block is built from the masked PAN, the PIN from the dialog and the first 16
            // characters of the random number.
            String pinBlock = PinEncryptor.encrypt(maskedPan, pin, randomNumber.substring(0, 16));
            cardInfo.setPinBlock(pinBlock);

            // Type 0, and type 5 after a match, go to screen 73 instead of the swipe path's screen
            // 26. An isAccountPay of 22 adds type 3 here instead of 1.
            if (type == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("pric", price);
                bundle.putString("trade_no", tradeNo);
                bundle.putString("txn_type", txnType);
                cardInfo.setCardType(1);
                bundle.putSerializable("cardinfo", cardInfo);
                if (isAccountPay == 22) {
                    bundle.putInt("type", 3);
                }
                AppManager.INSTANCE.goToActivity(73, bundle);
                activity.finish();
            } else if (type == 1) {
                // Type 1 stores the pin block both as pinBlock and as pin before returning the
                // card.
                Intent intent = activity.getIntent();
                cardInfo.setCardType(1);
                cardInfo.setPin(pinBlock);
                intent.putExtra("cardinfo", cardInfo);
                activity.setResult(273, intent);
                activity.finish();
            } else if (type == 5) {
                // Each non-digit in the masked PAN becomes \d, so masked positions match any
                // digit. For example, "6222****1234" becomes 6222\d\d\d\d1234, which matches
                // cardNo "622256781234".
                if (String.valueOf(cardNo).matches(maskedPan.replaceAll("\\D", "\\\\d"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pric", price);
                    bundle.putString("trade_no", tradeNo);
                    bundle.putString("txn_type", txnType);
                    cardInfo.setCardType(1);
                    bundle.putSerializable("cardinfo", cardInfo);
                    if (isAccountPay == 22) {
                        bundle.putInt("type", 3);
                    }
                    AppManager.INSTANCE.goToActivity(73, bundle);
                    activity.finish();
                } else {
                    AppManager.INSTANCE.showToast("此卡未审核，请添加银行卡，提交审核资料");
                    activity.finish();
                }

            }
        }

        @Override
        public final void i() {
            // Shows a reading message and schedules the card check one second later.
            messageSender.sendMessage(messageSender.obtainText("读取中，请稍候..."));
            scheduleCardCheck();
        }

        @Override
        public final void j() {
            // Puts the UI back to state 1 with the insert-reader prompt, the same as at the start
            // of startCardReading.
            messageSender.sendMessage(messageSender.obtainText("请插入刷卡器..."));
            messageSender.sendMessage(messageSender.obtainState(1));
        }

    }

    /**
     * Runs once on the timer's thread after 120 seconds and hands its work to the UI thread. An
     * empty posId means e(Hashtable) never set a non-empty id: the task releases the reader, opens
     * screen 92 in mode 1, and finishes the activity. Otherwise it only stops the timer.
     */
    final class TimeoutTask extends TimerTask {
        @Override
        public final void run() {
            // The try covers only the runOnUiThread call. Exceptions thrown later inside the
            // posted runnable are not caught here.
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (posId.length() == 0) {
                            AppManager.INSTANCE.showToast("操作超时,请重试。");
                            release();
                            if (mode == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("fromAct", fromAct);
                                AppManager.INSTANCE.goToActivity(92, bundle);
                            }
                            activity.finish();
                        } else {
                            if (timer != null)
                                timer.cancel();
                            if (timeoutTask != null)
                                timeoutTask.cancel();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
