/*
 * First registration screen: it checks the entered phone, password, confirmation, name and ID
 * number in a fixed order. When all checks pass, a background task sends them to the register API.
 * On code 0 it opens screen 17 with the same four values under the keys phone, password, id and
 * name, which are the keys RegisterCodeActivity reads from its extras. A failed check or a
 * non-zero code shows a toast and stays here.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppManager;
import com.mirivel.util.IdCardValidator;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class RegisteredUserActivity extends ExActivity {
	/**
	 * Created on the first submit and kept for later ones.
	 */
	private ApiService userApi;

	private ImageView backButton;

	EditText phoneInput;

	EditText passwordInput;

	EditText passwordConfirmInput;

	EditText nameInput;

	EditText idNumberInput;

	private CheckBox agreeBox;

	private TextView submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.registereduser);

		TextView tv = findViewById(R.id.tv_title);

		tv.setText("注册账户");

		backButton = findViewById(R.id.img_back);

		phoneInput = findViewById(R.id.edTel);
		passwordInput = findViewById(R.id.edPassword);
		passwordConfirmInput = findViewById(R.id.edPasswordR);
		nameInput = findViewById(R.id.edName);
		idNumberInput = findViewById(R.id.edID);

		agreeBox = findViewById(R.id.cbAgree);

		submitButton = findViewById(R.id.btnSubmit);

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Checks run top to bottom and only the first failure is shown. Lengths are of the
				// raw text, so spaces count.
				if (phoneInput.getText().toString().length() == 0) {

					AppManager.showToast("请输入手机号码");
				} else if (phoneInput.getText().toString().length() != 11) {
					// Reached when the text is not empty but is not exactly 11 characters long;
					// digits are not checked.
					AppManager.showToast("手机号码格式不正确");

				} else if (passwordInput.getText().toString().length() == 0) {

					AppManager.showToast("请输入密码");

				} else if (passwordInput.getText().toString().length() < 6) {
					// Six characters is the minimum; there is no upper limit.
					AppManager.showToast("密码长度不符合,请重新输入");
				} else if (!passwordInput.getText().toString()
						.equals(
								passwordConfirmInput.getText().toString())) {
					AppManager.showToast("两次密码输入不一致");

				} else if (nameInput.getText().toString().length() == 0) {

					AppManager.showToast("请输入姓名");

				} else if (idNumberInput.getText().toString().length() == 0) {

					AppManager.showToast("请输入身份证号码");

				} else if (!IdCardValidator.isValid(idNumberInput.getText()
						.toString().trim())) {

					// Reached when the trimmed ID fails IdCardValidator. That same trimmed value
					// is later sent and forwarded, while phone, password and name are used
					// untrimmed.
					AppManager.showToast("请输入正确的身份证号码");

				} else {
					new RegisterTask(RegisteredUserActivity.this).execute();
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				RegisteredUserActivity.this.finish();
			}
		});
	}

	final class RegisterTask extends ActivityTask {

		public RegisterTask(Activity activity) {
			super(activity);
		}

		@Override
		public final void onResult(Object result) {

			ApiResponse resquestResultModel = (ApiResponse) result;

			// A null result means register threw JSONException or ApiException, and it is shown
			// the same way as code -1.
			if (resquestResultModel == null
					|| resquestResultModel.code == -1) {

				AppManager.showToast(RegisteredUserActivity.this.getString(R.string.load_fail));
			} else {
				if (resquestResultModel.code == 0) {

					Bundle bundle = new Bundle();

					bundle.putString("phone",
							phoneInput.getText().toString());

					bundle.putString("password",
							passwordInput.getText().toString());

					bundle.putString("id", idNumberInput
							.getText().toString().trim());
					bundle.putString("name", nameInput
							.getText().toString());
					// The keys match what RegisterCodeActivity reads, and there the password is
					// used again in the register call that requests a new code.
					AppManager.INSTANCE.goToActivity(17, bundle);

				} else {
					AppManager.showToast(resquestResultModel.msg);
				}
			}

		}

		@Override
		public final Object doInBackground(Object... params) {

			return submitRegistration();
		}

		private ApiResponse submitRegistration() {
			ApiResponse responseModel = null;

			if (userApi == null)
				userApi = new ApiClient();
			try {
				// Argument order is phone, password, ID, name, the same order RegisterCodeActivity
				// uses when it repeats this call.
				responseModel = userApi.register(
						phoneInput.getText().toString(),
						passwordInput.getText().toString(),

						idNumberInput.getText().toString().trim(),

						nameInput.getText().toString());

			} catch (JSONException e) {

				e.printStackTrace();
			} catch (ApiException e) {

				e.printStackTrace();
			}
			return responseModel;
		}

	}
}
