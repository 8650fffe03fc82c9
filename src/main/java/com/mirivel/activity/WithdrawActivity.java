/*
 * Runs a T+1 withdrawal from the loaded account, with a normal and an urgent submit. onCreate
 * binds views, sets the limit hint and the optional urgent block from resources, and trims the
 * amount input to two decimals. It then starts FetchCardAccountTask, which stores accountInfo and
 * shows phone, card and balance. Each submit validates the amount, stores it in amount and starts
 * TransferTask with a description prefix; TransferTask sends amount with accountInfo and on
 * success opens screen 42. Both tasks share one lazily created apiClient; a code 29 from the fetch
 * opens screen 5 for request 2336, whose 2320 result refetches.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.math.BigDecimal;

import org.json.JSONException;

/**
 * 提现（T+1）
 * 
 * 
 */
public class WithdrawActivity extends ExActivity {
	private ImageView backButton;

	private TextView cardView;
	private TextView phoneView;
	private TextView priceView;
	EditText priceInput;
	private TextView submitButton;
	private TextView submitSecondButton;
	String amount;// 交易金额

	AccountInfo accountInfo;

	private LinearLayout secondaryLayout;

	private LinearLayout txLayout;// 提现限制提示

	private TextView txView;
	private ApiService apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);

		((TextView) findViewById(R.id.tv_title)).setText("T+1提现");
		backButton = findViewById(R.id.img_back);

		cardView = findViewById(R.id.tvCard);
		phoneView = findViewById(R.id.tvPhone);
		priceView = findViewById(R.id.tvPrice);

		priceInput = findViewById(R.id.edPrice);
		submitButton = findViewById(R.id.btnSubmit);
		submitSecondButton = findViewById(R.id.btnSubmit2);

		secondaryLayout = findViewById(R.id.lin_two);

		txLayout = findViewById(R.id.lin_tx);
		txView = findViewById(R.id.tv_tx);

		txView.setText(String.format(
				getResources().getString(R.string.txxz3),
				getResources().getString(R.string.txcount)));
		// txcount is parsed as an integer, and a value of 0 hides the whole limit hint.
		if (Integer.parseInt(getResources().getString(R.string.txcount)) == 0) {
			txLayout.setVisibility(View.GONE);
		}
		// Only the text "true", in any case, hides the urgent block.
		if (Boolean.valueOf(getResources().getString(R.string.WithdrawActivity_one))) {
			secondaryLayout.setVisibility(View.GONE);
		}
		// 显示小数点后两位
		priceInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deletes everything past two digits after the first dot: "12.3456" has index 2
				// and length 7, 7-1-2 = 4, so delete(5, 7) leaves "12.34". With exactly two digits
				// the range is empty. The delete fires this watcher again, which then finds
				// nothing to remove.
				if (s.toString().contains(".")) {
					int index = s.toString().indexOf(".");
					int length = s.toString().length();
					if (length - 1 - index >= 2) {
						s.delete(index + 3, length);
					}

				}
			}
		});
		// 普通转账提交
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (priceInput.getText().toString().length() == 0
						|| priceInput.getText().toString()
								.equalsIgnoreCase(".")) {
					AppManager.showToast("请输入金额");
					return;
				}
				// Parsing through BigDecimal normalises the text, e.g. "5." becomes "5" and ".5"
				// becomes "0.5"; this string is what gets sent and passed on.
				amount = new BigDecimal(priceInput.getText().toString())
						.toString();
				// Compared as a double, so "0.00" is rejected too.
				if (Double.valueOf(amount) == 0) {
					AppManager.showToast("金额不能为0");
					return;
				}
				if (Double.valueOf(amount) < Double.valueOf(getResources()
						.getString(R.string.ts04))) {
					AppManager.showToast(String.format(
							"提现金额至少%1$s元",
							getResources().getString(R.string.ts04)));
					return;
				}
				// The balance string is compared as a double, e.g. a balance of "100" rejects
				// 100.01.
				if (accountInfo != null && Double.valueOf(amount) > Double.valueOf(accountInfo
						.getBalance())) {
					AppManager.showToast("输入的金额不能超过可提现金额");
					return;
				}
				// Before the fetch succeeds the checks still run, but nothing is sent and no
				// message is shown.
				if (accountInfo != null) {
					new TransferTask(WithdrawActivity.this, "0.005")
							.execute(new String[] { "会员转账-普通转账-" });
				}
			}
		});
		// 加急转账提交
		submitSecondButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This path keeps the raw text in amount and compares it as a decimal number, and
				// there is no balance comparison.
				amount = priceInput.getText().toString();
				if (amount == null || amount.length() == 0 || amount.equalsIgnoreCase(".")) {
					AppManager.showToast("请输入金额");
					return;
				}
				if (Double.valueOf(amount) == 0) {
					AppManager.showToast("金额不能为0");
					return;
				}
				if (Double.valueOf(amount) < Double.valueOf(getResources()
						.getString(R.string.ts04))) {
					AppManager.showToast(
							String.format("提现金额至少%1$s元",
									getResources().getString(
									R.string.ts04)));
					return;
				}
				if (accountInfo != null) {
					new TransferTask(WithdrawActivity.this, "10")
							.execute(new String[] { "会员转账-加急转账-" });
				}

			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		new FetchCardAccountTask(WithdrawActivity.this).execute();
	}

	final class TransferTask extends ActivityTask {
		/**
		 * Given "0.005" by the normal button and "10" by the urgent one.
		 */
		private String rate;

		public TransferTask(Activity activity, String rate) {
			super(activity);
			this.rate = rate;
		}

		@Override
		public void onResult(Object o) {
			OrderResult result = (OrderResult) o;
			if (result == null || result.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			if (result.isSuccess()) {
				Bundle bundle = new Bundle();
				// amount holds the text from the last submit, which is the same value
				// requestTransfer sent.
				bundle.putString("money", amount);
				bundle.putSerializable("cardinfo", accountInfo);
				bundle.putString("trade_no", result.getTradeNo());
				bundle.putString("charger", "0");
				AppManager.INSTANCE.goToActivity(42, bundle);
			} else if (result.code == 29) {
				// Opened without a request code, so returning from it does not refetch the
				// account.
				AppManager.INSTANCE.goToActivity(5, null);
			} else {
				AppManager.showToast(result.msg);
			}

		}

		@Override
		public Object doInBackground(Object... objects) {
			// The String[] built by each submit handler arrives as the argument array, with the
			// description prefix in slot 0.
			return requestTransfer((String[]) objects);
		}

		private OrderResult requestTransfer(String... objects) {
			OrderResult result = null;
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				// Both buttons send "1002" and an empty string; the request differs only in the
				// prefix joined to the user id.
				result = apiClient.withdraw(accountInfo, amount, "1002", "",
						objects[0] + String.valueOf(AppManager.INSTANCE.getUser().getUserId()),
						String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 获取卡片信息
	 */
	private final class FetchCardAccountTask extends ActivityTask {
		public FetchCardAccountTask(Activity activity) {
			super(activity);
		}

		@Override
		public void onResult(Object o) {
			// Shadows the field, which is set only for code 0; the normal submit compares against
			// the balance stored there.
			AccountInfo accountInfo = (AccountInfo) o;
			if (accountInfo == null || accountInfo.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			if (accountInfo.code == 0) {
				WithdrawActivity.this.accountInfo = accountInfo;
				phoneView.setText(accountInfo.getPhone());
				cardView.setText(accountInfo.getBankName() + accountInfo.getCardNo());
				priceView.setText("￥" + accountInfo.getBalance());
			} else if (accountInfo.code == 29) {
				AppManager.INSTANCE.goToActivityForResult(5, new Bundle(),2336);
			} else {
				AppManager.showToast(accountInfo.msg);
			}
		}

		@Override
		public Object doInBackground(Object... objects) {
			return loadAccount();
		}

		private AccountInfo loadAccount() {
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request 2336 comes only from the fetch's code 29 branch; other result codes are ignored.
		case 2336:
			if (resultCode == 2320) {
				new FetchCardAccountTask(WithdrawActivity.this).execute();
			}
			break;
		}
	}
}
