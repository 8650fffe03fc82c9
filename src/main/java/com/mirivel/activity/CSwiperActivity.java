/*
 * Runs the card-swipe screen for one payment or card-number request, based on the order data
 * passed in the launching intent. onCreate copies intent extras into fields, picks the title from
 * type, and builds exactly one ActivationLoader according to AppConfig.state. Each loader gets
 * this activity, the constant 2, a map of the order fields, and a MessageHandler subclass whose
 * callbacks write status text, show toasts or start a swipe animation. The shared paymentProcessor
 * is started in onResume and stopped in onStop and onDestroy, so the reader runs only while the
 * screen is in front.
 */
package com.mirivel.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.swiper.ActivationLoader;
import com.mirivel.swiper.MessageHandler;
import com.mirivel.cardswiper.CardSwiperService;
import com.mirivel.pay.reader.CardReaderController;
import com.mirivel.swipe.CardReader;
import com.mirivel.swiper.swipepay.SwipePayTask;
import com.mirivel.wisepad.WisePadConnector;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;

import java.util.HashMap;
import java.util.Map;

public class CSwiperActivity extends ExActivity implements View.OnClickListener {
    TextView messageText;
    /**
     * Receives an animation-list drawable from onAnimationState. The state 3 branch gives it a
     * fixed image instead.
     */
    ImageView swipeImage;// 刷卡动画View
    private ImageView backImage;
    private TextView titleText;
    /**
     * Holds whichever swipe animation was started last. It is replaced on each animation callback
     * and never stopped here.
     */
    AnimationDrawable animation;
    private String cardNo;
    /**
     * Selects the title: 1 or 2 show the get-number title, and 0 or any other value shows the pay
     * title. It is also passed to the loader under "type".
     */
    private int type;
    private String price = "0.01";// 金额
    /**
     * Never changed in this class, so it is always 0. Only the state 4 branch puts it into the
     * loader map.
     */
    private int isStand = 0;
    private String txnType = "";// 交易类型
    /**
     * Filled from the "result" extra and sent to the loader under the key "isAccountpay", which is
     * spelled differently from this field.
     */
    private int isAccountPay;// 是否账户支付
    private TextView telText;
    /**
     * 用户订单号
     */
    private String tradeNo;

    /**
     * Assigned once in onCreate. The if-chain ends in an else, so some loader is always built, and
     * the lifecycle methods below call it without a null check.
     */
    private ActivationLoader paymentProcessor;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tel:
                // Removes every hyphen from the phone-number resource before building the tel:
                // URI, so a formatted value such as 1-2-3 is dialed as 123.
                String number = getResources().getString(R.string.demand_tel).replaceAll("-", "");
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialIntent);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cswiper);
        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        swipeImage = findViewById(R.id.img_shuaka);
        messageText = findViewById(R.id.tv_message);
        telText = findViewById(R.id.tv_tel);
        telText.setOnClickListener(this);

        // Each field changes only if its exact key is present. Otherwise price stays "0.01",
        // txnType stays "", tradeNo and cardNo stay null, and isAccountPay stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("pric"))
            price = bundle.getString("pric");
        // Unlike the other fields, type is read with an explicit default of 0 when the key is
        // missing.
        type = bundle.getInt("type", 0);
        if (bundle.containsKey("trade_no"))
            tradeNo = bundle.getString("trade_no");
        if (bundle.containsKey("txn_type"))
            txnType = bundle.getString("txn_type");
        if (bundle.containsKey("cardno"))
            cardNo = bundle.getString("cardno");
        if (bundle.containsKey("result"))
            isAccountPay = bundle.getInt("result");

        // Traced: type 2 shows the get-number title, and type 7 falls to the last else and shows
        // the pay title.
        if (type == 0) {
            titleText.setText(getResources().getString(R.string.cswpierpay));
        } else if (type == 1) {
            titleText.setText(getResources().getString(R.string.cswpiergetnumber));
        } else if (type == 2) {
            titleText.setText(getResources().getString(R.string.cswpiergetnumber));
        } else {
            titleText.setText(getResources().getString(R.string.cswpierpay));
        }

        // Maps AppConfig.state to a reader implementation: 0 uses SwipePayTask, 3 uses
        // WisePadConnector, 4 uses CardSwiperService, 5 uses CardReader, and every other value
        // uses CardReaderController.
        if (AppConfig.state == 0) {
            // The loader reads the order data from this map by key. Values that were never
            // supplied are stored as null or as the field defaults.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("price", price);
            map.put("type", type);
            map.put("trade_no", tradeNo);
            map.put("txn_type", txnType);
            map.put("cardno", cardNo);
            map.put("isAccountpay", isAccountPay);
            // The MessageHandler subclass turns the loader's messages into UI work: onToast shows
            // a toast, onMessage replaces the status text, and onAnimationState switches the swipe
            // animation.
            paymentProcessor = new SwipePayTask(this, 2, new MessageHandler(this) {
                @Override
                protected final void onToast(Message message) {
                    // 显示提示消息
                    AppManager.INSTANCE.showToast(String.valueOf(message.obj), "");
                }

                @Override
                protected final void onMessage(Message message) {
                    // 显示当前刷卡状态提示
                    messageText.setText(String.valueOf(message.obj));
                }

                @Override
                protected final void onAnimationState(Message message) {
                    // 1、2 分别播放不同的刷卡动画
                    if (Integer.parseInt(String.valueOf(message.obj)) == 1) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation_2);
                        // This cast holds only while the drawable resource set just above is an
                        // AnimationDrawable. getDrawable returns the new drawable, which is then
                        // started.
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    } else if (Integer.parseInt(String.valueOf(message.obj)) == 2) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    }
                }
            }, map);
        } else if (AppConfig.state == 3) {
            // The state 3 reader gets a fixed image up front, because its onAnimationState below
            // does nothing and never replaces it.
            swipeImage.setImageResource(R.drawable.card_gif_ly);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("price", price);
            map.put("type", type);
            map.put("trade_no", tradeNo);
            map.put("txn_type", txnType);
            map.put("cardno", cardNo);
            map.put("isAccountpay", isAccountPay);
            // This branch uses the qualified this for the context. It passes the same activity
            // instance as the other branches.
            paymentProcessor = new WisePadConnector(CSwiperActivity.this, 2, new MessageHandler(this) {
                @Override
                protected final void onMessage(Message message) {
                    // 显示当前刷卡状态提示
                    messageText.setText(String.valueOf(message.obj));
                }

                @Override
                protected final void onAnimationState(Message message) {
                    // 不播放动画
                }

                @Override
                protected final void onToast(Message message) {
                    // 显示提示消息
                    AppManager.INSTANCE.showToast(String.valueOf(message.obj), "");
                }
            }, map);
        } else if (AppConfig.state == 4) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("price", price);
            map.put("type", type);
            map.put("trade_no", tradeNo);
            map.put("cardno", cardNo);
            map.put("txn_type", txnType);
            map.put("isAccountpay", isAccountPay);
            // The state 4 branch is the only one that adds "isStand", which is always 0 here.
            map.put("isStand", isStand);

            paymentProcessor = new CardSwiperService(this, 2, new MessageHandler(this) {
                @Override
                protected final void onToast(Message message) {
                    // 显示提示消息
                    AppManager.INSTANCE.showToast(String.valueOf(message.obj), "");
                }

                @Override
                protected final void onMessage(Message message) {
                    // 显示当前刷卡状态提示
                    messageText.setText(String.valueOf(message.obj));
                }

                @Override
                protected final void onAnimationState(Message message) {
                    // 1、2 分别播放不同的刷卡动画
                    if (Integer.parseInt(String.valueOf(message.obj)) == 1) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    } else if (Integer.parseInt(String.valueOf(message.obj)) == 2) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    }
                }
            }, map);
        } else if (AppConfig.state == 5) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("price", price);
            map.put("type", type);
            map.put("trade_no", tradeNo);
            map.put("txn_type", txnType);
            map.put("cardno", cardNo);
            map.put("isAccountpay", isAccountPay);
            paymentProcessor = new CardReader(this, 2, new MessageHandler(this) {
                @Override
                protected final void onToast(Message message) {
                    // 显示提示消息
                    AppManager.INSTANCE.showToast(String.valueOf(message.obj), "");
                }

                @Override
                protected final void onMessage(Message message) {
                    // 显示当前刷卡状态提示
                    messageText.setText(String.valueOf(message.obj));
                }

                @Override
                protected final void onAnimationState(Message message) {
                    // 1、2 分别播放不同的刷卡动画
                    if (Integer.parseInt(String.valueOf(message.obj)) == 1) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    } else if (Integer.parseInt(String.valueOf(message.obj)) == 2) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    }
                }
            }, map);
        }
        // 其余情况（包括 state 为 1）使用默认刷卡器
        else {
            // The fallback map has the same six keys as the states 0, 3 and 5 branches.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("price", price);
            map.put("type", type);
            map.put("trade_no", tradeNo);
            map.put("txn_type", txnType);
            map.put("cardno", cardNo);
            map.put("isAccountpay", isAccountPay);
            // The anonymous handler is identical to the ones used for states 0, 4 and 5.
            paymentProcessor = new CardReaderController(this, 2, new MessageHandler(this) {
                @Override
                protected final void onToast(Message message) {
                    // 显示提示消息
                    AppManager.INSTANCE.showToast(String.valueOf(message.obj), "");
                }

                @Override
                protected final void onMessage(Message message) {
                    // 显示当前刷卡状态提示
                    messageText.setText(String.valueOf(message.obj));
                }

                @Override
                protected final void onAnimationState(Message message) {
                    // 1、2 分别播放不同的刷卡动画
                    if (Integer.parseInt(String.valueOf(message.obj)) == 1) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    } else if (Integer.parseInt(String.valueOf(message.obj)) == 2) {
                        swipeImage.setImageResource(R.drawable.cswpeanimation);
                        animation = (AnimationDrawable) swipeImage.getDrawable();
                        animation.start();
                    }
                }
            }, map);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A normal teardown runs onStop and then onDestroy, so stop can be called twice on the
        // same loader.
        paymentProcessor.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, pairing with stop in onStop. If the activity
        // resumes after only being paused, start can run again with no stop in between.
        paymentProcessor.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        paymentProcessor.stop();
    }

}
