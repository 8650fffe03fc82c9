/*
 * Lets the user pick a card through another screen, enter a six-character PIN on a custom in-app
 * keyboard, and query that card's balance in the background. The picked CardInfo2 arrives through
 * onActivityResult and is kept in cardInfo. Several paths start a BalanceQueryTask with the
 * trimmed password text: the submit button, handler message 256 and certain activity results. The
 * task encrypts the PIN into cardInfo unless AppConfig.appType is 3, then calls the API on a
 * worker thread. onPostExecute either finishes this screen and opens a result screen with the
 * balance, or shows a message. keyboardShown tracks whether the custom keyboard is on screen, so
 * the show and hide animations each run only once.
 */
package com.mirivel.activity.blance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.crypto.PinEncryptor;
import com.mirivel.model.BalanceResult;
import com.mirivel.model.CardInfo2;
import com.mirivel.util.AnimUtil;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.util.KeyboardAnim;
import com.mirivel.util.KeyboardController;
import com.mirivel.widget.MyKeyboardView;

import java.lang.reflect.Method;

import org.json.JSONException;

public class BankCardBlanceActivity extends ExActivity implements View.OnClickListener
{

    private ImageView backButton;
    private TextView titleView;
    /**
     * Holds the PIN typed on the custom keyboard; a card result that carries a pin key fills it
     * with placeholder text instead.
     */
    EditText passwordField;
    private TextView submitButton;
    private TextView cardNumberView;
    private TextView getButton;

    /**
     * One dialog for this screen's tasks; onPreExecute reuses it while it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a card result arrives. Every submit path checks it first, and the task writes the
     * encrypted PIN back into it before sending.
     */
    CardInfo2 cardInfo;
    /**
     * Created on the first query and reused by later tasks of this activity.
     */
    private ApiService bankCardQueryService;

    MyKeyboardView keyboardView;
    Context context;
    KeyboardController keyboardController;
    KeyboardAnim keyboardShowAnimation;
    /**
     * True while the custom keyboard is shown; the touch listener, submit paths and back key all
     * read and flip it so animations are not replayed.
     */
    boolean keyboardShown = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 274 returns a picked card under "cardinfo" when the result code is 273. Request
        // 2336 with result 2320 re-runs the query with whatever is already in the password field.
        if (requestCode == 274)
        {
            if (resultCode == 273)
            {

                cardInfo = (CardInfo2) data.getSerializableExtra("cardinfo");
                if (cardInfo != null && cardInfo.getCardNumber() != null)
                {
                    // Masks the number by turning each F or f into *; for example 6222FFFF1234
                    // becomes 6222****1234.
                    cardNumberView.setText(cardInfo.getCardNumber().toString()
                            .replaceAll("(?i)F", "*"));
                    cardNumberView.setTextAppearance(context,
                            R.style.TextAppear_Theme_Size14_se_333333);

                    // An encrypted PIN already stored on the card is shown in the field; otherwise
                    // the field is emptied.
                    if (cardInfo.getEncPin() != null && cardInfo.getEncPin().length() != 0)
                    {
                        passwordField.setText(cardInfo.getEncPin());
                    } else
                    {
                        passwordField.setText("");
                    }

                    // A non-empty pin key lets the query start straight away. The field gets six
                    // placeholder dots, matching the six-character rule, and the task runs without
                    // the user typing.
                    if (cardInfo.getPinKey() != null && !"".equals(cardInfo.getPinKey()))
                    {
                        passwordField.setText("\u00B7\u00B7\u00B7\u00B7\u00B7\u00B7");
                        new BalanceQueryTask().execute(new String[]
                        { passwordField.getText().toString().trim() });
                    }

                }
            }
        } else if (requestCode == 2336)
        {
            if (resultCode == 2320)
            {
                new BalanceQueryTask().execute(new String[]
                { passwordField.getText().toString().trim() });
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;
            case R.id.tvGet:
                Bundle bundle = new Bundle();
                // The picker is asked for the balance-query card list; appType 3 also sends zero
                // price, trade number and account-pay values.
                bundle.putInt("type", 1);// 查余额选卡

                if (AppConfig.appType == 3)
                {
                    bundle.putInt("type", 1);
                    bundle.putString("pric", "0");
                    bundle.putString("trade_no", "0");
                    bundle.putInt("isAccountpay", 0);
                }
                // The picker's answer comes back to onActivityResult under request code 274.
                AppManager.INSTANCE.goToActivityForResult(24, bundle, 274);
                break;
            case R.id.btnSubmit:
                // Checks run in order: a card must be picked first, then the untrimmed text must
                // be exactly six characters and not blank. Only the trimmed text is handed to the
                // task.
                if (cardInfo == null)
                {
                    AppManager.showToast("请刷卡取号", "");
                } else if (passwordField.getText().toString().trim().equals("")
                        || passwordField.getText().toString().length() != 6)
                {
                    AppManager.showToast("请正确输入密码", "");
                } else
                {
                    // Slides the custom keyboard away before the progress dialog appears.
                    if (keyboardShown)
                    {
                        keyboardView.startAnimation(AnimUtil.createHideAnimation(
                                keyboardShowAnimation));
                        keyboardShown = false;
                    }
                    new BalanceQueryTask().execute(new String[]
                    { passwordField.getText().toString().trim() });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blance);

        context = this;

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.yuechax));

        passwordField = findViewById(R.id.edPassword);

        keyboardView = findViewById(R.id.keyboard_view);
        // Binds the custom keyboard view to the password field; the touch listener, back key and
        // handler below call show and hide on it.
        keyboardController = new KeyboardController(this, context, passwordField, keyboardView);

        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);

        cardNumberView = findViewById(R.id.tv_cardnumber);

        getButton = findViewById(R.id.tvGet);
        getButton.setOnClickListener(this);

        keyboardShowAnimation = new KeyboardAnim(keyboardView);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // keep the system soft keyboard from showing for the password field
        try
        {
            // setShowSoftInputOnFocus is looked up by reflection and called with false. If the
            // platform lacks it, the exception is only printed and the custom keyboard still
            // works.
            Method method = passwordField.getClass().getMethod("setShowSoftInputOnFocus", new Class[]
            { Boolean.TYPE });
            method.setAccessible(true);
            method.invoke(passwordField, new Object[]
            { Boolean.valueOf(false) });
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        passwordField.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // The flag keeps repeated touches from replaying the show animation. Returning
                // false lets the field still handle the touch for focus and cursor placement.
                if (!keyboardShown)
                {
                    keyboardController.show();

                    keyboardView.startAnimation(AnimUtil.createAnimation(context,
                            keyboardShowAnimation));
                    keyboardShown = true;
                }
                return false;
            }
        });

        // Message 256 repeats the submit checks from onClick and also calls
        // keyboardController.hide(). Exceptions are logged, so the handler itself does not throw.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    switch (msg.what)
                    {

                        case 256:

                            if (cardInfo == null)
                            {
                                AppManager.showToast("请刷卡取号", "");
                                // Returning here skips super.handleMessage, which the other
                                // branches reach.
                                return;
                            } else if (passwordField.getText().toString().trim().equals("")
                                    || passwordField.getText().toString().length() != 6)
                            {
                                AppManager.showToast("请正确输入密码", "");
                            } else
                            {
                                if (keyboardShown)
                                {
                                    keyboardView.startAnimation(AnimUtil.createHideAnimation(
                                            keyboardShowAnimation));
                                    keyboardShown = false;
                                    keyboardController.hide();
                                }
                                new BalanceQueryTask().execute(new String[]
                                { passwordField.getText().toString().trim() });
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("error.Root", e.toString());
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the custom keyboard is up, back only hides it and is consumed; a second back press
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (keyboardShown)
            {
                keyboardView.startAnimation(AnimUtil.createHideAnimation(
                        keyboardShowAnimation));

                keyboardShown = false;

                keyboardController.hide();

                return true;
            } else
            {
                return super.onKeyDown(keyCode, event);
            }
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Raw AsyncTask: execute is always given a String[] whose first element is the password, so
     * doInBackground can cast the varargs array back to String[].
     */
    final class BalanceQueryTask extends AsyncTask
    {
        @Override
        protected final void onPostExecute(Object response)
        {
            // A null result means the request threw and queryBalance returned null.
            BalanceResult result = (BalanceResult) response;
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // Result code -1 is handled like a null result and shows the load-failure text.
            if (result != null && result.getResultCode() != -1)
            {
                // Success is either the flag or the fixed success message. The balance and card
                // number are passed on, and this screen finishes so back does not return to it.
                if (result.isSuccess() || result.getMessage().equals("成功"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putFloat("money", result.getBalance());
                    bundle.putString("cardnumber", cardInfo.getCardNumber().toString());
                    finish();
                    AppManager.INSTANCE.goToActivity(39, bundle);
                } else
                {
                    // Result code 29 opens screen 5 instead of showing the message.
                    if (result.getResultCode() == 29)
                    {
                        AppManager.INSTANCE.goToActivity(5, null);
                    } else
                    {
                        AppManager.showToast(result.getMessage(), "");
                    }
                }
            } else
            {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            if (progressDialog == null || !progressDialog.isShowing())
            {
                progressDialog = ProgressDialog.show(context, "", "请稍后");
                // Not cancelable, so the dialog stays until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
            }
        }

        /**
         * Runs on the worker thread and mutates cardInfo, so cardInfo must be non-null when the
         * task starts.
         */
        private BalanceResult queryBalance(String... params)
        {
            BalanceResult balanceResult = null;
            String userPassword = params[0];
            
            // Outside appType 3, the PIN is encrypted from the card number, the typed text and the
            // first 16 characters of the card serial, so the serial must be at least 16 characters
            // long or substring throws. For appType 3, the card's existing encrypted PIN is sent
            // unchanged.
            if(AppConfig.appType != 3)
            {
                cardInfo
                .setEncPin(PinEncryptor.encrypt(
                        cardInfo.getCardNumber(),
                        userPassword,
                        cardInfo.getCardSerial().substring(0,
                                16)));
            }
            
            if (bankCardQueryService == null)
            {
                bankCardQueryService = new ApiClient();
            }
            // JSON and API errors are printed and swallowed, leaving null for onPostExecute to
            // report as a load failure.
            try
            {
                balanceResult = bankCardQueryService.queryBalance(cardInfo);
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (ApiException e)
            {
                e.printStackTrace();
            }

            return balanceResult;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return queryBalance((String[]) params);
        }

    }
}
