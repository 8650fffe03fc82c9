/*
 * Collects a six-digit card PIN on an in-app keyboard and passes the encrypted result on to the
 * next payment step. onCreate reads price, trade number, type name, pay type and card data from
 * the intent extras. It shows the amount and card number and blocks the system keyboard, so that
 * MyKeyboardView is the only input. Submitting can come from the button or from message 256 on the
 * handler set up here; both paths run the same validation, encryption and hand-off to the screen
 * registered as 73. keyboardVisible tracks the custom keyboard across touch, submit and back-key
 * handling.
 */
package com.mirivel.activity;

import android.content.Context;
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
import com.mirivel.crypto.PinEncryptor;
import com.mirivel.model.CardInfo2;
import com.mirivel.util.AnimUtil;
import com.mirivel.util.AppManager;
import com.mirivel.util.KeyboardAnim;
import com.mirivel.util.KeyboardController;
import com.mirivel.widget.MyKeyboardView;

import java.lang.reflect.Method;

public class ShuaKaPayActivity extends ExActivity implements View.OnClickListener {
	Context context;
	private ImageView backImage;// 返回
	private TextView titleView;
	private TextView moneyView;
	private int payType;

	EditText passwordEdit;
	private TextView cardNumberView;
	private TextView submitButton;
	KeyboardController keyboardHelper;
	/**
	 * Starts true because onCreate shows the keyboard right away; each show or hide animation
	 * below also flips this flag.
	 */
	boolean keyboardVisible = true;
	MyKeyboardView keyboardView;
	KeyboardAnim keyboardAnim;

	CardInfo2 cardInfo;

	String price;
	String tradeNo;
	String txnType;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.btnSubmit:// 刷卡下一步
			// Rejects blank input and any text that is not exactly six characters long.
			if (passwordEdit.getText().toString().trim().equals("") || passwordEdit.getText().toString().length() != 6) {
				AppManager.showToast("请正确输入密码", "");
			} else {
				// Plays the hide animation only if the keyboard is still up, so it does not replay
				// on a second submit.
				if (keyboardVisible) {
					keyboardView.startAnimation(AnimUtil.getHideAnimation(keyboardAnim));
					keyboardVisible = false;
				}
				Bundle bundle = new Bundle();
				// The card's encrypt key needs at least 16 characters, or substring throws. The
				// bundle reuses the keys this screen received, so the next screen reads them the
				// same way; payType is not forwarded.
				cardInfo.setEncryptedPassword(PinEncryptor.encrypt(cardInfo.getCardNumber(), passwordEdit.getText().toString().trim(), cardInfo.getEncryptKey().substring(0, 16)));// 加密密码
				bundle.putSerializable("cardinfo", cardInfo);
				bundle.putString("pric", price);
				bundle.putString("trade_no", tradeNo);
				bundle.putString("txn_type", txnType);
				AppManager.INSTANCE.goToActivity(73, bundle);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuakapay);
		context = this;
		// Extras must be present; each optional key is checked first, so an absent key leaves its
		// field null or 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("pric")) {
			price = bundle.getString("pric");
		}
		if (bundle.containsKey("trade_no")) {
			tradeNo = bundle.getString("trade_no");
		}
		if (bundle.containsKey("txn_type")) {
			txnType = bundle.getString("txn_type");
		}
		if (bundle.containsKey("type")) {
			payType = bundle.getInt("type");
		}
		// cardInfo may be null here; the display at the end of onCreate checks for that before
		// showing the card number.
		cardInfo = (CardInfo2) bundle.getSerializable("cardinfo");

		backImage = findViewById(R.id.img_back);
		backImage.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.cswpierpay));
		moneyView = findViewById(R.id.tv_money);
		moneyView.setText("￥" + price);
		cardNumberView = findViewById(R.id.tv_cardnumber);

		// 输入
		passwordEdit = findViewById(R.id.edPassword);
		keyboardView = findViewById(R.id.keyboard_view);
		keyboardHelper = new KeyboardController(this, context, passwordEdit, keyboardView);
		submitButton = findViewById(R.id.btnSubmit);
		keyboardAnim = new KeyboardAnim(keyboardView);
		submitButton.setOnClickListener(this);

		// 屏蔽原来的键盘弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 通过反射禁止获取焦点时弹出系统键盘
		try {
			// Looks the method up by name on the EditText. Where it is missing, the exception is
			// only logged, and suppression relies on the soft-input mode set just above.
			Method setShowSoftInputOnFocus = passwordEdit.getClass().getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(passwordEdit, new Object[] { false });
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Showing the keyboard here matches keyboardVisible's initial true.
		keyboardHelper.showKeyboard();
		keyboardView.startAnimation(AnimUtil.getShowAnimation(context, keyboardAnim));

		passwordEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still take focus and place the cursor after
				// the keyboard is restored.
				if (!keyboardVisible) {// 如果逻辑键盘还没显示，先显示
					keyboardHelper.showKeyboard();
					keyboardView.startAnimation(AnimUtil.getShowAnimation(context, keyboardAnim));
					keyboardVisible = true;
				}
				return false;
			}
		});
		if (cardInfo != null) {
			cardNumberView.setText(cardInfo.getCardNumber());
		}
		moneyView.setText("￥" + price);
		// Message 256 repeats the btnSubmit path step for step, so a change to validation or the
		// bundle must be made in both places.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 256:// 输入密码，下一步
	
							if (passwordEdit.getText().toString().trim().equals("") || passwordEdit.getText().toString().length() != 6) {
								AppManager.showToast("请正确输入密码", "");
							} else {
								if (keyboardVisible) {
									keyboardView.startAnimation(AnimUtil.getHideAnimation(keyboardAnim));
									keyboardVisible = false;
								}
								Bundle bundle = new Bundle();
								cardInfo.setEncryptedPassword(PinEncryptor.encrypt(cardInfo.getCardNumber(), passwordEdit.getText().toString().trim(), cardInfo.getEncryptKey().substring(0, 16)));// 加密密码
								bundle.putSerializable("cardinfo", cardInfo);
								bundle.putString("pric", price);
								bundle.putString("trade_no", tradeNo);
								bundle.putString("txn_type", txnType);
								AppManager.INSTANCE.goToActivity(73, bundle);
							}
							break;
						default:
							break;
					}
	
				}catch (Exception e) {
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
				super.handleMessage(msg);
			}
		};
	}

	// 返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only hides a visible keyboard and consumes the event; with the
		// keyboard hidden, back falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboardVisible) {
				keyboardView.startAnimation(AnimUtil.getHideAnimation(keyboardAnim));
				keyboardVisible = false;
				return true;// 返回真表示返回键被屏蔽掉
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
