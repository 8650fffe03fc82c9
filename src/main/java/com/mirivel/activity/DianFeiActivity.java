/*
 * Lets the user pick a province, city and payment company for a bill type, then fetches the
 * account's input fields for that company and shows one input row per field along with a captcha
 * image. The picks come back through onActivityResult, and the company pick starts
 * AccountQueryTask. A successful account query stores queryResult and sessionKey, rebuilds the
 * rows and starts CaptchaLoadTask. Submit is refused until queryResult is set. It then checks the
 * phone, each row, the captcha and the agreement box, copies the row values into queryResult's
 * fields and runs BillQueryTask. A found bill list is passed on to another screen.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.BillQueryResult;
import com.mirivel.model.BillDetailResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class DianFeiActivity extends ExActivity {
	EditText captchaInput, phoneInput;
	CheckBox agreeCheckBox;
	TextView provinceText, cityText, companyText;
	private TextView titleText, agreeText;
	private LinearLayout provinceButton, cityButton, companyButton, captchaLayout;
	LinearLayout addressContainer;
	private ImageView captchaImage, backImage;
	private LayoutInflater layoutInflater;

	String bizType = "electric";

	private String title = "";

	/**
	 * sessionKey is set by a successful account query and is passed to CaptchaLoadTask as the
	 * image location. chargeInst and uniqueKey come from the company pick. captchaCode and phone
	 * are filled in on submit.
	 */
	String sessionKey, chargeInst, captchaCode, phone;
	private String uniqueKey;

	/**
	 * queryResult is non-null only after a successful account query that no later province or city
	 * pick has reset. The submit handler refuses to proceed while it is null.
	 */
	BillQueryResult queryResult;
	/**
	 * The API client is created lazily by whichever task runs first, and both tasks then share it.
	 */
	private ApiService api;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2336 is started when the account query returns code 29. A result of 2320 repeats
		// the account query for the same company.
		if (requestCode == 2336) {
			if (resultCode == 2320) {
				// 登录成功,加载缴费列表
				AccountQueryTask apiTask = new AccountQueryTask(this);
				apiTask.execute(new String[] { chargeInst, uniqueKey });
			}
		} else if (requestCode == 2337) {
			if (resultCode == 368) {
				// All three picker results carry the chosen label under the key "date".
				String province = (String) data.getSerializableExtra("date");
				provinceText.setText(province);

				// A new province resets everything below it: the city prompt is shown again, the
				// company row is hidden, and the field rows and captcha are cleared.
				cityButton.setVisibility(View.VISIBLE);
				cityText.setText("请选择城市");
				companyButton.setVisibility(View.GONE);

				queryResult = null;
				if (addressContainer != null) {
					addressContainer.removeAllViews();
				}

				captchaLayout.setVisibility(View.GONE);
			}
		} else if (requestCode == 2338) {
			if (resultCode == 368) {
				String city = (String) data.getSerializableExtra("date");
				cityText.setText(city);

				// A new city also clears queryResult, so submit is refused until a company of
				// this city is picked.
				companyButton.setVisibility(View.VISIBLE);
				companyText.setText("请选择缴费单位");
				queryResult = null;
				captchaLayout.setVisibility(View.GONE);
			}
		} else if (requestCode == 2339) {
			if (resultCode == 368) {
				String company = (String) data.getSerializableExtra("date");
				// Both keys are kept because the account query and the later bill query both send
				// them.
				uniqueKey = (String) data.getSerializableExtra("uniqu_key");
				chargeInst = (String) data.getSerializableExtra("code");
				companyText.setText(company);

				// 缴费单位选定之后,加载对应的字段信息
				AccountQueryTask apiTask = new AccountQueryTask(this);
				apiTask.execute(new String[] { chargeInst, uniqueKey });
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dianfei);
		// Without a "biz_type" extra, bizType stays "electric". It is sent to every picker and to
		// both API calls.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("biz_type")) {
				bizType = bundle.getString("biz_type");
			}

			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
			}
		}
		layoutInflater = this.getLayoutInflater();
		provinceButton = findViewById(R.id.btnProvince);
		provinceText = findViewById(R.id.tvProvince);
		cityButton = findViewById(R.id.btnCity);
		cityText = findViewById(R.id.tvCity);
		companyButton = findViewById(R.id.btnCompany);
		companyText = findViewById(R.id.tvCompany);
		backImage = findViewById(R.id.img_back);
		captchaImage = findViewById(R.id.img_yanzhengma);
		phoneInput = findViewById(R.id.ed_tel);
		addressContainer = findViewById(R.id.lin_add);
		captchaInput = findViewById(R.id.edyanzhengma);
		agreeCheckBox = findViewById(R.id.cbSaveUser);
		captchaLayout = findViewById(R.id.lin_y);
		captchaLayout.setVisibility(View.GONE);

		titleText = findViewById(R.id.tv_title);
		titleText.setText(title);
		agreeText = findViewById(R.id.tv_agree);
		agreeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.INSTANCE.goToActivity(62, null);
			}
		});
		// Tapping the image loads a fresh captcha for the current sessionKey. sessionKey is null
		// until an account query succeeds.
		captchaImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 下载验证码
				CaptchaLoadTask loadTask = new CaptchaLoadTask();
				loadTask.execute(new String[] { sessionKey });
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DianFeiActivity.this.finish();
			}
		});
		TextView btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (queryResult == null) {
					// tips message
					AppManager.showToast("请选择未选项", "");
					return;
				}

				// Exactly 11 characters are required once spaces are trimmed.
				if (phoneInput.getText().toString().trim().length() != 11) {
					AppManager.showToast("请正确填写手机号码", "");
					return;
				}
				phone = phoneInput.getText().toString().trim();
				// Rows were inflated in the same order as queryResult.getFields(), so row i maps
				// to field i. Emptiness is checked on trimmed text, but the untrimmed text is what
				// gets stored. The first empty row stops the loop, after earlier rows have already
				// been written.
				if (addressContainer != null) {
					for (int i = 0; i < addressContainer.getChildCount(); i++) {
						LinearLayout addlayout = (LinearLayout) addressContainer
								.getChildAt(i);
						EditText ed = ((EditText) addlayout
								.findViewById(R.id.ed_detail));
						if (ed.getText().toString().trim().equals("")) {
							AppManager.showToast("请正确填写相关信息", "");
							return;
						}
						if(queryResult!=null && queryResult.getFields()!=null){
							queryResult.getFields().get(i)
									.setValue(ed.getText().toString());
						}
					}
				}

				// Unlike the phone and the rows, the captcha text is not trimmed.
				if (captchaInput.getText().toString().equals("")) {
					AppManager.showToast("请填写验证码", "");
					return;
				}
				captchaCode = captchaInput.getText().toString();

				if (!agreeCheckBox.isChecked()) {
					AppManager.showToast("请同意协议再操作");
					return;
				}

				BillQueryTask queryTask = new BillQueryTask(DianFeiActivity.this);
				// The parameter order is captcha, city, chargeInst, province. queryBill forwards
				// them as params[0] to params[3] in that order.
				queryTask.execute(new String[] { captchaCode,
						cityText.getText().toString(), chargeInst,
						provinceText.getText().toString() });
			}
		});
		provinceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				
				// All three pickers open screen 56 and differ only in "type" (0, 1, 2), the extras
				// sent and the request code (2337, 2338, 2339). onActivityResult routes each
				// answer by that request code.
				bd.putInt("type", 0);
				bd.putString("biz_type", bizType);
				bd.putString("title", "省份选择");
				bd.putString("isSelect", provinceText.getText().toString());
				AppManager.INSTANCE.goToActivityForResult(56, bd,
						2337);
			}
		});
		cityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				
				bd.putInt("type", 1);
				bd.putString("biz_type", bizType);
				bd.putString("title", "城市选择");
				bd.putString("province", provinceText.getText().toString());
				bd.putString("isSelect", cityText.getText().toString());
				AppManager.INSTANCE.goToActivityForResult(56, bd,
						2338);
			}
		});
		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				
				bd.putInt("type", 2);
				bd.putString("biz_type", bizType);
				bd.putString("title", "选择缴费公司");
				bd.putString("province", provinceText.getText().toString());
				bd.putString("city", cityText.getText().toString());
				bd.putString("isSelect", companyText.getText().toString());
				AppManager.INSTANCE.goToActivityForResult(56, bd,
						2339);
			}
		});
	}

	/** 加载图片的异步任务 */
	final class CaptchaLoadTask extends AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... params) {
			// The image is not clickable while a load is running, which blocks repeat taps.
			// onPostExecute makes it clickable again.
			captchaImage.setClickable(false);

			String url = params[0];
			// The sessionKey passed by every caller serves as the location of the captcha image.
			return AppManager.INSTANCE.loadBitmap(url);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			captchaImage.setClickable(true);
			// The captcha row is hidden until an image load finishes. Province, city and failed
			// account queries hide it again.
			captchaLayout.setVisibility(View.VISIBLE);

			captchaImage.setImageBitmap((Bitmap) result);
		}
	}

	/** 账户查询，执行账户查询成功才能加载字段信息 */
	private final class AccountQueryTask extends ActivityTask {
		public AccountQueryTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public void onTaskResult(Object result) {
			
			BillQueryResult chargeResult = (BillQueryResult) result;
			// A null result means queryAccount caught a JSON or API exception. Code -1 is handled
			// the same way: the rows are cleared and a load-failure toast is shown.
			if (chargeResult == null || chargeResult.code == -1) {
				if (addressContainer != null) {
					addressContainer.removeAllViews();
				}
				
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			// Setting queryResult here is what unlocks submit. sessionKey must be stored before
			// the captcha load that uses it.
			if (chargeResult.isSuccess()) {
				// 执行成功
				sessionKey = chargeResult.getSessionKey();
				queryResult = chargeResult;
				// 下载验证码
				CaptchaLoadTask loadTask = new CaptchaLoadTask();
				loadTask.execute(new String[] { sessionKey });

				if (addressContainer != null) {
					addressContainer.removeAllViews();
				}
				// One row is inflated per field. The second loop then labels row j with field j's
				// title and uses "请输入" plus that title as its hint. For example, two fields give
				// two rows.
				for (int i = 0; i <chargeResult.getFields().size(); i++) {
					View view = layoutInflater.inflate(R.layout.addrequest,
							null);
					addressContainer.addView(view);
				}
				if (addressContainer != null) {
					for (int j = 0; j < addressContainer.getChildCount(); j++) {
						LinearLayout addlayout = (LinearLayout) addressContainer
								.getChildAt(j);
						((TextView) addlayout.findViewById(R.id.tv_theme))
								.setText(chargeResult
										.getFields().get(j).getTitle());
						((EditText) addlayout.findViewById(R.id.ed_detail))
								.setHint("请输入"
										+ chargeResult
												.getFields().get(j)
												.getTitle());
					}
				}
			} else {
				// Code 29 opens screen 5 for result with request 2336, so a successful return
				// retries this query. Any other failure hides the captcha, clears the rows and
				// shows the server's message.
				if (chargeResult.code == 29) {
					AppManager.INSTANCE.goToActivityForResult(5, new Bundle(),
							2336);
				} else {
					// tips message
					captchaLayout.setVisibility(View.GONE);
					if (addressContainer != null) {
						addressContainer.removeAllViews();
					}
					AppManager.showToast(chargeResult.msg);
				}
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			return queryAccount((String[]) params);
		}

		/**
		 * Exceptions are printed and swallowed, so this returns null on failure, and onTaskResult
		 * shows that as a load failure.
		 */
		private BillQueryResult queryAccount(String... params) {
			BillQueryResult chargeResult = null;
			if (api == null) {
				api = new ApiClient();
			}
			try {
				chargeResult = api.fetchAccountFields(bizType, params[0],
						params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			return chargeResult;
		}
	}

	final class BillQueryTask extends ActivityTask {
		public BillQueryTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public void onTaskResult(Object result) {
			BillDetailResult payResult = (BillDetailResult) result;
			// Every failure path in this method starts a new captcha load with the same
			// sessionKey, so a fresh image is shown after each failed attempt.
			if (payResult == null || payResult.code == -1) {
				// tips message
				new CaptchaLoadTask().execute(new String[] { sessionKey });
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			if (payResult.isQuerySuccess()) {
				// 执行成功
				Bundle bd = new Bundle();
				// A successful query with a missing or empty bill list returns quietly, with no
				// message and no navigation.
				if (payResult.getBillInfo() == null
						|| payResult.getBillInfo().getBillList() == null
						|| payResult.getBillInfo().getBillList().size() <= 0)
					return;

				// The next screen gets the bill info plus the bill type, institution code and
				// phone needed to continue.
				bd.putSerializable("billinfo", payResult.getBillInfo());
				bd.putString("biz_type", bizType);
				bd.putString("charge_inst", chargeInst);
				bd.putString("phone", phone);
				AppManager.INSTANCE.goToActivity(55, bd);
			} else {
				// Here code 29 opens screen 5 without a request code, so returning from it does
				// not retry the bill query.
				if (payResult.getResultCode() == 29) {
					new CaptchaLoadTask().execute(new String[] { sessionKey });
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					new CaptchaLoadTask().execute(new String[] { sessionKey });
					AppManager.showToast(payResult.getResultMessage(),"");
				}
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			return queryBill((String[]) params);
		}

		private BillDetailResult queryBill(String... params) {
			BillDetailResult payResult = null;
			if (api == null) {
				api = new ApiClient();
			}
			try {
				// queryResult's fields carry the values that the submit handler copied in from the
				// rows.
				payResult = api.fetchBillDetail(queryResult.getFields(), bizType,
						params[0], params[1], params[2], params[3], uniqueKey);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return payResult;
		}
	}
}
