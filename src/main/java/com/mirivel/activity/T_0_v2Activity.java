/*
 * Runs a quick withdrawal over one of two channels. onCreate takes the card passed as "xyk", fills
 * both channel descriptions from format resources and starts FetchAccountTask, whose result is
 * kept in accountInfo. Tapping tv_A or tv_B records the channel, checks the typed amount and
 * starts QuickWithdrawTask. That task sends the rounded amount with account, card and user fields
 * and opens a result screen on success. Both tasks share one lazily created apiClient; a code 29
 * from the fetch opens screen 5 for request 2336, whose 2320 result triggers a fresh fetch.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.BankCard2;
import com.mirivel.model.TransferResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.math.BigDecimal;

import org.json.JSONException;

/**
 * 
 * 快速提现
 * 
 */
public class T_0_v2Activity extends ExActivity implements
		android.view.View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tvA;
	private TextView tvB;
	private EditText edPrice;
	private BankCard2 cardInfo;
	private ApiService apiClient;
	private TextView detA;
	private TextView detB;

	private AccountInfo accountInfo;

	private BigDecimal amount;// 提款金额

	private int channel;// 通道

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_A:
			// channel is set before any check and is read only by QuickWithdrawTask when it builds
			// the request.
			channel = 1;
			// 通道1
			if (null == accountInfo) {
				// accountInfo stays null until FetchAccountTask returns code 0, and
				// QuickWithdrawTask reads its fields.
				AppManager
						.showToast("用户信息数据未获取成功请退出页面重新获取...");
				return;
			}
			if (null == edPrice.getText().toString()
					|| edPrice.getText().toString().trim().length() <= 0
					|| edPrice.getText().toString().equals(".")) {
				AppManager.showToast("请正确填写提现金额...");
				return;
			}
			// Rounds half up to two places: "12.345" becomes 12.35 and "7" becomes 7.00, which
			// toString later sends as "7.00".
			amount = new BigDecimal(edPrice.getText().toString())
					.setScale(2, BigDecimal.ROUND_HALF_UP);
			// compareTo returning -1 means the amount is below the ts04 minimum.
			if (amount.compareTo(new BigDecimal(getResources().getString(
					R.string.ts04))) == -1) {
				AppManager.showToast(String.format("单笔最低限额%1$s元",getResources().getString(
						R.string.ts04)));
				return;
			}
			// rule1_1 is counted in units of ten thousand: with "5" the ceiling is 50000, so
			// 50000.00 passes and 50000.01 is rejected.
			if (amount.compareTo(new BigDecimal(getResources().getString(
					R.string.rule1_1)).multiply(new BigDecimal(10000))) == 1) {
				AppManager.showToast(String.format("单笔限额%1$s万元",getResources().getString(
						R.string.rule1_1)));
				return;
			}
			new QuickWithdrawTask(this).execute();
			break;

		case R.id.tv_B:
			channel = 2;
			// 通道2
			if (null == accountInfo) {
				AppManager
						.showToast("用户信息数据未获取成功请退出页面重新获取...");
				return;
			}
			// Channel 2 sends any amount other than an empty one or a lone "." after the same
			// rounding; the ts04 and rule1_1 bounds are applied only on channel 1.
			if (null != edPrice.getText().toString()
					&& edPrice.getText().toString().trim().length() > 0
					&& !edPrice.getText().toString().equals(".")) {
				amount = new BigDecimal(edPrice.getText().toString())
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				new QuickWithdrawTask(this).execute();
			} else {
				AppManager.showToast("请正确填写提现金额...");
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_0_v2);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// QuickWithdrawTask reads cardInfo for the card id and for the card number it passes on,
		// so a withdrawal needs this extra.
		if (bundle.containsKey("xyk")) {
			cardInfo = (BankCard2) bundle.getSerializable("xyk");
		}

		img_back = findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = findViewById(R.id.tv_title);
		tv_title.setText("快速提款");

		tvA = findViewById(R.id.tv_A);
		tvB = findViewById(R.id.tv_B);
		detA = findViewById(R.id.tv_deta);
		detB = findViewById(R.id.tv_detb);

		tvA.setOnClickListener(this);
		tvB.setOnClickListener(this);

		edPrice = findViewById(R.id.edPrice);

		// t0mar_A takes two arguments and t0mar_B four, filled in the order listed.
		detA.setText(String.format(getResources().getString(R.string.t0mar_A),
				getResources().getString(R.string.t0singlemoneyA),
				getResources().getString(R.string.t0prorateA)
				));
		detB.setText(String.format(getResources().getString(R.string.t0mar_B),
				getResources().getString(R.string.t0singlemoneyB),
				getResources().getString(R.string.t0prorateB),
				getResources().getString(R.string.t0max_B),
				getResources().getString(R.string.t0ew)
				));
		new FetchAccountTask(this).execute();
	}

	private final class FetchAccountTask extends ActivityTask {
		public FetchAccountTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(Object... objects) {
			// The local shadows the field; the field is only set in onResult through
			// T_0_v2Activity.this.
			AccountInfo accountInfo = null;
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				accountInfo = apiClient.fetchAccountInfo(AppManager.INSTANCE.getUser().getUserId()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return accountInfo;
		}

		@Override
		public final void onResult(Object o) {
			AccountInfo accountInfo = (AccountInfo) o;
			// A null from doInBackground means the call threw, and it is reported the same way as
			// code -1.
			if (accountInfo == null || accountInfo.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			if (accountInfo.code == 0) {
				T_0_v2Activity.this.accountInfo = accountInfo;
			} else if (accountInfo.code == 29) {
				// Opened for result so that onActivityResult can refetch; the withdrawal task's
				// code 29 opens the same screen without a request code.
				AppManager.INSTANCE.goToActivityForResult(5, new Bundle(),2336);
			} else {
				AppManager.showToast(accountInfo.msg);
			}
		}
	}

	/**
	 * 提款
	 * 
	 */
	private final class QuickWithdrawTask extends ActivityTask {
		public QuickWithdrawTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(Object... objects) {
			TransferResult result = null;
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				// channel 1 sends "10023" and any other value "10024"; the user id goes as a
				// string into three positions.
				result = apiClient
						.quickWithdraw(amount.toString(),
								accountInfo.getAccountName(),
								channel == 1 ? "10023"
										: "10024",
								accountInfo.getBankCode(), accountInfo.getCardNo(),
								cardInfo.getCardId(),
								AppManager.INSTANCE.getUser().getUserId()+"",
								AppManager.INSTANCE.getUser().getUserId()+"",
								AppManager.INSTANCE.getUser().getUserId()+"",
								AppManager.INSTANCE.getUser().getUserName(),
								AppManager.INSTANCE.getUser().getMobile());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public final void onResult(Object o) {
			TransferResult result = (TransferResult) o;
			if (null == result || result.code == -1) {
				AppManager.showToast(getResources().getString(R.string.load_fail),"");
				return;
			}
			if (result.isSuccess()) {
				Bundle bundle = new Bundle();
				// pric is the amount returned by the server, not the typed one.
				bundle.putString("pric", result.getAmount());
				bundle.putInt("type", 5);
				bundle.putString("cardno", cardInfo.getCardNo());
				bundle.putString("trade_no", result.getTradeNo());
				bundle.putString("txn_type", "快速提款");
				AppManager.INSTANCE.goToActivity(24, bundle);
			} else if(result.getCode()==29){
				AppManager.INSTANCE.goToActivity(5, null);
			}else{
				AppManager.showToast(result.getMsg(),"");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the code 29 branch of FetchAccountTask uses request 2336; any other result code
		// leaves accountInfo as it is.
		case 2336:
			if (resultCode == 2320) {
				new FetchAccountTask(T_0_v2Activity.this).execute();
			}
			break;
		}
	}
}
