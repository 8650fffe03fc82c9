/*
 * Second registration screen: it shows the phone passed in the intent extras and lets the user
 * enter and verify the phone verification code. A 61-second CountDownTimer starts in onCreate and
 * keeps the get-code button disabled through its tag until the count reaches 0. RequestCodeTask
 * asks for a fresh code and restarts the timer when the server returns code 0. VerifyCodeTask
 * sends the phone and the code, and on code 0 closes this screen and the activity that
 * iAllActi.get(3) returns. Both tasks share one ApiService, created by whichever task runs first.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class RegisterCodeActivity extends ExActivity {
	/**
	 * Created by whichever task runs first and then reused by both.
	 */
	private ApiService userApi;

	/**
	 * Holds the newest timer: RequestCodeTask replaces it, and onTick and onDestroy cancel
	 * whatever it points at.
	 */
	private CountDownTimer timerCount;

	EditText codeInput;

	private TextView registerButton;

	private ImageView backButton;

	private TextView getCodeButton;

	private TextView phoneText;

	private String phone;

	private String password;

	private String userId;

	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_code);

		Bundle b = getIntent().getExtras();
		// Without extras, phone, password, id and name stay null and are passed to the API calls
		// as null.
		if (b != null) {
			phone = b.getString("phone");
			password = b.getString("password");
			userId = b.getString("id");
			userName = b.getString("name");
		}

		TextView tv = findViewById(R.id.tv_title);

		tv.setText("注 册");

		backButton = findViewById(R.id.img_back);

		codeInput = findViewById(R.id.edCode);

		getCodeButton = findViewById(R.id.tvGet);
		// Tag 0 makes the get-code click handler ignore taps. Only CodeCountdownTimer sets it to
		// 1, when its count reaches 0 or it finishes.
		getCodeButton.setTag(0); // 1 while a new code may be requested
		phoneText = findViewById(R.id.tvPhone);
		phoneText.setText(phone);

		registerButton = findViewById(R.id.btnRegister);
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only an empty code is rejected here; any other text goes to verifyCode as typed.
				if (codeInput.getText().toString().length() == 0) {

					AppManager.showToast("请输入手机验证码");
				} else {
					new VerifyCodeTask(RegisterCodeActivity.this).execute();
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				RegisterCodeActivity.this.finish();
			}
		});

		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (((Integer) view.getTag()) == 1) {
					new RequestCodeTask(RegisterCodeActivity.this).execute();
				}
			}

		});

		// It keeps counting while the screen is paused; onDestroy cancels it.
		timerCount = new CodeCountdownTimer();
		timerCount.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the newest timer so its ticks no longer change the views of a destroyed screen.
		if (timerCount != null)
			timerCount.cancel();
	}

	final class VerifyCodeTask extends ActivityTask {

		public VerifyCodeTask(Activity activity) {
			super(activity);
		}

		@Override
		public final void onResult(Object result) {

			// A null result means verifyCode caught a JSONException or ApiException, and it is
			// reported the same way as code -1.
			ApiResponse resquestResultModel = (ApiResponse) result;
			if (resquestResultModel == null
					|| resquestResultModel.code == -1) {

				AppManager.showToast(RegisterCodeActivity.this
						.getString(R.string.load_fail));
			} else {
				// Code 0 closes this screen, then the activity held in iAllActi.get(3), if there
				// is one, so neither stays open; the server's msg is shown only when present. Any
				// other code shows msg.
				if (resquestResultModel.code == 0) {
					RegisterCodeActivity.this.finish();
					Activity act = AppManager.INSTANCE.iAllActi.get(3);

					if (act != null) {
						act.finish();

					}

					if (resquestResultModel.msg != null)
						AppManager.showToast(resquestResultModel.msg);

				} else {
					AppManager.showToast(resquestResultModel.msg);
				}
			}
		}

		@Override
		public final Object doInBackground(Object... params) {

			return verifyCode();
		}

		private ApiResponse verifyCode() {
			ApiResponse responseModel = null;

			// Lazy creation shared with requestCode, since both tasks assign the same field.
			if (userApi == null)
				userApi = new ApiClient();
			try {
				responseModel = userApi.verifyCode(phone,
						codeInput.getText().toString());
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return responseModel;
		}

	}

	@SuppressWarnings("rawtypes")
	final class RequestCodeTask extends ActivityTask {

		public RequestCodeTask(Activity activity) {

			super(activity);
		}

		@Override
		public final void onResult(Object result) {
			ApiResponse resquestResultModel = (ApiResponse) result;

			if (resquestResultModel == null
					|| resquestResultModel.code == -1) {

				AppManager.showToast(RegisterCodeActivity.this
						.getString(R.string.load_fail));
			} else {
				if (resquestResultModel.code == 0) {

					getCodeButton.setTag(0);
					// Shows 60 at once and puts back the disabled tag and background before the
					// new timer's first tick.
					getCodeButton.setText("60");
					getCodeButton
							.setBackgroundResource(R.drawable.btn_get_password2);

					// The get-code tap only works after the old timer finished or cancelled itself
					// at 0, so replacing the field leaves one timer running.
					timerCount = new CodeCountdownTimer();
					timerCount.start();
				} else {
					AppManager.showToast(resquestResultModel.msg);
				}
			}

		}

		@Override
		public final Object doInBackground(Object... params) {

			return requestCode();
		}

		private ApiResponse requestCode() {
			ApiResponse responseModel = null;

			if (userApi == null)
				userApi = new ApiClient();
			try {
				// Requests a fresh code by repeating the register call with the four values from
				// the extras.
				responseModel = userApi.register(phone, password, userId, userName);
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return responseModel;
		}
	};

	final class CodeCountdownTimer extends CountDownTimer {

		/**
		 * Whole seconds shown on the button, recomputed on each tick.
		 */
		long sec = 0l;

		public CodeCountdownTimer() {
			// Runs 61000 ms with one tick per second; onTick subtracts 2 from the whole seconds
			// left.
			super(1000 * 60 + 1000, 1000);
		}

		@Override
		public void onFinish() {
			// Restores the button when the tick at 0 was skipped.
			getCodeButton.setTag(1);
			getCodeButton.setText("获取验证码");
			getCodeButton.setBackgroundResource(R.drawable.btn_get_password);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 3400 ms left gives 3 - 2 = 1 and shows "1"; 2400 ms gives 0, which stops
			// the timer; under 2000 ms the result is negative and the tick changes nothing.
			sec = (millisUntilFinished / 1000) - 2;
			if (sec >= 0) {
				getCodeButton.setText(sec + "");

				if (timerCount != null) {
					// Reaching 0 cancels the timer, so onFinish does not run; it re-enables the
					// button only when this tick was skipped.
					if (sec == 0) {
						timerCount.cancel();
						getCodeButton.setTag(1);
						getCodeButton.setText("获取验证码");
						getCodeButton
								.setBackgroundResource(R.drawable.btn_get_password);
					}
				}
			}

		}

	}
}
