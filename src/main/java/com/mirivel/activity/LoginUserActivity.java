/*
 * Runs a phone-and-password login and routes the user onward by where the screen was opened from
 * and what login returned. The login button checks that both fields are filled, then starts a
 * LoginTask, whose login() calls ApiService and whose onResult handles the reply. On code 0,
 * onResult reads the ble2, ble4 and sdk preferences into DeviceConfig and copies the profile onto
 * the shared AppManager user. It then saves the account and a reduced user record to LocalDatabase
 * and picks the next screen. switchOn sets the remember flag, and sourceAct, read from the
 * "fromAct" extra, steers the back button, the back key and the screen opened after login.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.data.LocalDatabase;
import com.mirivel.data.RecordStore;
import com.mirivel.model.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;
import com.mirivel.util.DeviceConfig;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

/** 普通用户登录 */
public class LoginUserActivity extends ExActivity {

	/**
	 * Both fields are read at click time for the empty checks and again inside login() to build
	 * the request.
	 */
	EditText phoneEdit, passwordEdit;
	private TextView loginButton, registerButton;
	private ImageView backButton;
	private TextView forgetPwButton;
	private ApiService loginService;
	LinearLayout switchLayout;
	/**
	 * Set by the switch row's click handler, and set true in onCreate when the stored user has
	 * remember flag 1. It becomes remember 1 or 0 after a successful login.
	 */
	boolean switchOn;
	private RecordStore accountStore;
	/**
	 * Holds the "fromAct" extra, or -1 when it is absent. 100 sends result 2320 straight after
	 * login. 0 reopens activity 6 when iAllActi holds none. It is passed on to activity 92 when
	 * setup is incomplete.
	 */
	int sourceAct = -1;

	final class LoginTask extends ActivityTask {
		public LoginTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(Object... params) {
			return login();
		}

		@Override
		public final void onResult(Object result) {
			AppConfig config = (AppConfig) result;
			// login() returns null when the request throws JSONException or ApiException; that
			// case and code -1 both show the load_fail text.
			if (config != null && config.code != -1) {
				if (config.code == 0) {
					BankNameLookup prefsHolder = new BankNameLookup(LoginUserActivity.this);
					// 获取配置信息
					DeviceConfig.ble2 = prefsHolder.prefs.getString("ble2", "");
					DeviceConfig.ble4 = prefsHolder.prefs.getString("ble4", "");
					// Stays -1 when the "sdk" preference is missing, which later sends the user to
					// activity 92 instead of completing the login flow.
					DeviceConfig.sdkType = prefsHolder.prefs.getInt("sdk", -1);
					com.mirivel.util.AppConfig.state = DeviceConfig.sdkType;
					AppManager.isNotice = false;
					HomeActivity.headPending = true;
					// Copies the response profile onto the shared user object, one field at a
					// time.
					AppManager.INSTANCE.getUser().setNickName(config.getNickName());
					AppManager.INSTANCE.getUser().setUserId(config.getUserId());
					AppManager.INSTANCE.getUser().setRealName(config.getRealName());
					AppManager.INSTANCE.getUser().setIdNumber(config.getIdNumber());
					AppManager.INSTANCE.getUser().setCity(config.getCity());
					AppManager.INSTANCE.getUser().setLoginTime(System.currentTimeMillis() / 1000);
					AppManager.INSTANCE.getUser().setStatus(config.getStatus());
					AppManager.INSTANCE.getUser().setEmail(config.getEmail());
					AppManager.INSTANCE.getUser().setAddress(config.getAddress());
					AppManager.INSTANCE.getUser().setHeadUrl(config.getHeadUrl());
					AppManager.INSTANCE.getUser().setSignState(config.getSignState());
					AppManager.INSTANCE.getUser().setAccount(config.getAccount());
					// An account is stored only when its account number is non-empty, keyed by the
					// user id as text.
					if (config.getAccount() != null && config.getAccount().getAccountNo() != null
							&& config.getAccount().getAccountNo().length() > 0) {
						accountStore.saveRecord(config.getAccount(), String.valueOf(config.getUserId()));
					}
					if (switchOn) {
						AppManager.INSTANCE.getUser().setRemember(1);
					} else {
						AppManager.INSTANCE.getUser().setRemember(0);
					}
					// Overwrites the city already set from the response with AppManager.cityName.
					AppManager.INSTANCE.getUser().setCity(AppManager.cityName);

					// Token and session key come from the shared user here, since nothing in
					// onResult copies them from the response.
					AppConfig cfg = new AppConfig();
					cfg.setToken(AppManager.INSTANCE.getUser().getToken());
					cfg.setSessionKey(AppManager.INSTANCE.getUser().getSessionKey());
					cfg.setRemember(AppManager.INSTANCE.getUser().getRemember());
					cfg.setCity(AppManager.INSTANCE.getUser().getCity());
					cfg.setPhone(AppManager.INSTANCE.getUser().getPhone());
					cfg.setStatus(AppManager.INSTANCE.getUser().getStatus());
					new LocalDatabase(LoginUserActivity.this).saveUser(cfg);

					// This return happens before the token and sdk checks below, so the caller
					// always gets result 2320.
					if (sourceAct == 100) {
						Intent i = new Intent();
						setResult(2320, i);
						finish();
						return;
					}
					// For example, a non-empty token and session key with no sdk preference (-1)
					// fails this check, so activity 92 opens with fromAct forwarded.
					if (AppManager.INSTANCE.getUser().getToken() != null && AppManager.INSTANCE.getUser().getToken().length() != 0
							&& AppManager.INSTANCE.getUser().getSessionKey() != null && AppManager.INSTANCE.getUser().getSessionKey().length() != 0
							&& DeviceConfig.sdkType != -1) {
						// Any sourceAct other than 0 just sets result 2320 for the caller.
						if (sourceAct == 0) {
							Activity acti = AppManager.INSTANCE.iAllActi.get(6);
							if (null == acti)
								AppManager.INSTANCE.goToActivity(6, null);
						} else {
							Intent i = new Intent();
							setResult(2320, i);
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("fromAct", sourceAct);
						AppManager.INSTANCE.goToActivity(92, bundle);
					}
					// Reached from both branches, so the login screen closes whether or not
					// another screen was opened.
					finish();
				} else if (config.code == 918) {
					// 无法登录，请注册
					AppManager.INSTANCE.showToast("无法登录，请注册");
				} else {
					AppManager.INSTANCE.showToast(config.msg);
				}
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}

		private AppConfig login() {
			AppConfig cfg = null;
			if (loginService == null) {
				loginService = new ApiClient();
			}
			try {
				cfg = loginService.login(phoneEdit.getText().toString(), passwordEdit.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return cfg;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginuser2);
		Intent intent = getIntent();
		// Assigned before any login can run, since onResult saves the account through it.
		accountStore = new LocalDatabase(LoginUserActivity.this);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("fromAct"))// sourceAct表示这个页面是从哪里跳转而来
				sourceAct = bundle.getInt("fromAct");
		}

		TextView titleBar = findViewById(R.id.tv_title);
		titleBar.setText("登 录");

		backButton = findViewById(R.id.img_back);
		phoneEdit = findViewById(R.id.edTel);
		passwordEdit = findViewById(R.id.edPassword);
		loginButton = findViewById(R.id.btnLogin);
		switchLayout = findViewById(R.id.lin_switch);
		switchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (switchOn) {
					switchLayout.setGravity(Gravity.LEFT);
					switchLayout.setBackgroundResource(R.drawable.sild_off_bg);
					switchOn = false;

				} else {
					switchLayout.setGravity(Gravity.RIGHT);
					switchLayout.setBackgroundResource(R.drawable.sild_on_bg);
					switchOn = true;

				}
			}
		});
		// Prefills the phone and turns the switch on, so the remember flag carries over unless the
		// user toggles it off.
		if (AppManager.INSTANCE.getUser().getRemember() == 1) {
			phoneEdit.setText(AppManager.INSTANCE.getUser().getPhone() + "");
			switchLayout.setGravity(Gravity.RIGHT);
			switchLayout.setBackgroundResource(R.drawable.sild_on_bg);
			switchOn = true;
		}
		forgetPwButton = findViewById(R.id.btnForgetPW);
		forgetPwButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.INSTANCE.goToActivity(18, null);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A request starts only when both fields are non-empty, and each valid tap starts
				// a new LoginTask.
				if (phoneEdit.getText().toString().length() == 0) {
					AppManager.INSTANCE.showToast("请输入手机号码");
				} else if (passwordEdit.getText().toString().length() == 0) {
					AppManager.INSTANCE.showToast("请输入密码");

				} else {
					new LoginTask(LoginUserActivity.this).execute();
				}

			}
		});
		registerButton = findViewById(R.id.btnRegister);

		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AppManager.INSTANCE.goToActivity(3, null);// 用户注册

			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sourceAct == 0) {// 所在act是否在堆栈中？
					Activity acti = AppManager.INSTANCE.iAllActi.get(6);
					if (null == acti)
						AppManager.INSTANCE.goToActivity(6, null);
				}
				// Finishes in every case; for sourceAct 0, activity 6 is opened first when
				// iAllActi has none.
				finish();
			}
		});
		AppManager.INSTANCE.deleteImageFile("", false);
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only sourceAct 0 consumes the back key; other origins fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sourceAct == 0) {// 所在act是否在堆栈中？
				Activity acti = AppManager.INSTANCE.iAllActi.get(6);
				if (null == acti)
					AppManager.INSTANCE.goToActivity(6, null);
				finish();

				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
