/*
 * Shows the device binding screen and runs a card reader session in mode 1 while the screen is
 * visible. The reader class is chosen from AppConfig.deviceType on each resume and is stopped in
 * onStop. Each reader gets a MessageHandler that shows toasts and writes status text into
 * messageView; except for type 3, the handler also restarts the swipe animation on state 1.
 * fromAct from the intent decides whether leaving also calls goToActivity(6).
 */
package com.mirivel.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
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

public class ActivationActivity extends ExActivity {

    private TextView titleView;
    private ImageView backButton;
    /**
     * Only the value 0 has an effect: it makes both back paths call goToActivity(6).
     */
    int fromAct = -1;
    ImageView shuakaImage;
    AnimationDrawable animation;
    TextView messageView;
    private ActivationLoader loader;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activation);
        // getExtras is null when the intent has no extras. Together with the key check, this keeps
        // the -1 default unless the extra is present.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("fromAct"))
            fromAct = extras.getInt("fromAct");
        backButton = findViewById(R.id.img_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("设备绑定");
        messageView = findViewById(R.id.tv_message);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivationActivity.this.finish();
                // The back arrow calls goToActivity(6) only when iAllActi has nothing under 6. The
                // hardware back key below makes that call for fromAct 0 without this check.
                if (fromAct == 0 && AppManager.INSTANCE.iAllActi.get(6) == null) {
                    AppManager.INSTANCE.goToActivity(6, null);
                }
            }
        });

        shuakaImage = findViewById(R.id.img_shuaka);
        // Type 3 only sets its image resource and never casts it to AnimationDrawable. Every other
        // type starts the frame animation at once.
        if (AppConfig.deviceType == 3) {
            shuakaImage.setImageResource(R.drawable.card_gif_ly);
        } else {
            shuakaImage.setImageResource(R.drawable.cswpeanimation_2);
            animation = (AnimationDrawable) shuakaImage.getDrawable();
            animation.start();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the default back handling never runs;
                // the activity finishes itself after any call for 6.
                if (fromAct == 0) {
                    AppManager.INSTANCE.goToActivity(6, null);
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // A new loader is built and started on every resume, replacing the earlier one, which is
        // stopped here if a pause without onStop left it running. Each gets mode 1 and fromAct in
        // params. Types 1, 3, 4 and 5 have their own connectors, and any other value falls back to
        // SwipePayTask.
        if (loader != null)
            loader.stop();
        if (AppConfig.deviceType == 1) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromAct", fromAct);
            // The handlers for types 1, 4, 5 and the fallback are identical, so a change to how
            // messages are shown has to be made in all four copies.
            loader = new CardReaderController(this, 1, new MessageHandler(this) {
                @Override
                protected void onToast(Message msg) {
                    // Toast and status text both come from String.valueOf(msg.obj), so a null obj
                    // is shown as the word null rather than throwing.
                    AppManager.showToast(String.valueOf(msg.obj), "");
                }

                @Override
                protected void onMessage(Message msg) {
                    messageView.setText(String.valueOf(msg.obj));
                }

                @Override
                protected void onState(Message msg) {
                    // msg.obj must print as an integer, or parseInt throws. Only state 1 is acted
                    // on, reloading the animation drawable and starting it again; other states
                    // leave the image as it is.
                    int state = Integer.parseInt(String.valueOf(msg.obj));
                    if (state == 1) {
                        shuakaImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) shuakaImage.getDrawable();
                        animation.start();
                    }
                }
            }, params);
            loader.start();
        } else if (AppConfig.deviceType == 3) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromAct", fromAct);
            loader = new WisePadConnector(this, 1, new MessageHandler(this) {
                @Override
                protected void onToast(Message msg) {
                    AppManager.showToast(String.valueOf(msg.obj), "");
                }

                @Override
                protected void onMessage(Message msg) {
                    messageView.setText(String.valueOf(msg.obj));
                }

                // This reader's state messages are ignored, so the type 3 image set in onCreate is
                // never changed here.
                @Override
                protected void onState(Message msg) {
                }
            }, params);
            loader.start();
        } else if (AppConfig.deviceType == 4) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromAct", fromAct);
            loader = new CardSwiperService(this, 1, new MessageHandler(this) {
                @Override
                protected void onToast(Message msg) {
                    AppManager.showToast(String.valueOf(msg.obj), "");
                }

                @Override
                protected void onMessage(Message msg) {
                    messageView.setText(String.valueOf(msg.obj));
                }

                @Override
                protected void onState(Message msg) {
                    int state = Integer.parseInt(String.valueOf(msg.obj));
                    if (state == 1) {
                        shuakaImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) shuakaImage.getDrawable();
                        animation.start();
                    }
                }
            }, params);
            loader.start();
        } else if (AppConfig.deviceType == 5) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromAct", fromAct);
            loader = new CardReader(this, 1, new MessageHandler(this) {
                @Override
                protected void onToast(Message msg) {
                    AppManager.showToast(String.valueOf(msg.obj), "");
                }

                @Override
                protected void onMessage(Message msg) {
                    messageView.setText(String.valueOf(msg.obj));
                }

                @Override
                protected void onState(Message msg) {
                    int state = Integer.parseInt(String.valueOf(msg.obj));
                    if (state == 1) {
                        shuakaImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) shuakaImage.getDrawable();
                        animation.start();
                    }
                }
            }, params);
            loader.start();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromAct", fromAct);
            loader = new SwipePayTask(this, 1, new MessageHandler(this) {
                @Override
                protected void onToast(Message msg) {
                    AppManager.showToast(String.valueOf(msg.obj), "");
                }

                @Override
                protected void onMessage(Message msg) {
                    messageView.setText(String.valueOf(msg.obj));

                }

                @Override
                protected void onState(Message msg) {
                    int state = Integer.parseInt(String.valueOf(msg.obj));
                    if (state == 1) {
                        shuakaImage.setImageResource(R.drawable.cswpeanimation_2);
                        animation = (AnimationDrawable) shuakaImage.getDrawable();
                        animation.start();
                    }
                }
            }, params);
            loader.start();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // loader is non-null once any onResume has run. The stopped reader is kept and is stopped
        // again at the next resume before being replaced.
        loader.stop();
        super.onStop();
    }
}
