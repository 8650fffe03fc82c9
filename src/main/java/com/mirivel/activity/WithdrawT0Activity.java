/*
 * Runs the T+0 withdrawal form. On start, LoadCardTask fetches the withdrawable amount and, if
 * that succeeds, the user's account; it then fills the card, phone, balance and maximum fields and
 * stores cardInfo and maxAmount. The amount input is cut to two decimals as it is typed. Submit
 * checks the amount against zero, the minimum in ts04 and maxAmount, then SubmitWithdrawTask
 * creates the order and hands the amount, card, trade number and a computed fee to screen 42. A
 * code 29 during loading opens screen 5 for a result, and a return with 2320 reloads the card.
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
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.AmountInfo;
import com.mirivel.model.TransferResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

import java.math.BigDecimal;

public class WithdrawT0Activity extends ExActivity {

	private ImageView backView;
	private TextView cardView;
	private TextView phoneView;
	private TextView moneyView;
	private TextView priceView;
	EditText priceInput;
	private TextView submitButton;
	/**
	 * This upper limit stays "0" until a load succeeds, so until then every non-zero amount fails
	 * either the minimum check or the maximum check.
	 */
	String maxAmount = "0";

	/**
	 * Normalized amount text set on submit; SubmitWithdrawTask reads it for the order and for the
	 * fee.
	 */
	String amount;
	/**
	 * Set only when LoadCardTask gets code 0; while it is null, a valid submit does nothing.
	 */
	AccountInfo cardInfo;

	private ApiService paymentService;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 2336 is the request code used by the code-29 redirect in LoadCardTask; only result 2320
		// from that screen triggers a reload.
		if (requestCode == 2336) {
			if (resultCode == 2320) {

				new LoadCardTask(this).execute();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_t0);

		TextView titleView = findViewById(R.id.tv_title);
		titleView.setText("T+0提现");

		backView = findViewById(R.id.img_back);
		cardView = findViewById(R.id.tvCard);
		phoneView = findViewById(R.id.tvPhone);
		moneyView = findViewById(R.id.tvMoney);
		priceView = findViewById(R.id.tvPrice);
		priceInput = findViewById(R.id.edPrice);
		submitButton = findViewById(R.id.btnSubmit);
		priceInput.addTextChangedListener(new TextWatcher() {  
			  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,  
		            int after) {  
		          
		    }  
		  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,  
		            int count) {  
		          
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		        // 小数点后最多保留两位
		        if (s.toString().contains(".")) {  
		            int dot = s.toString().indexOf(".");  
		            int len = s.toString().length();  
		            // Example: for "12.345", dot=2 and len=6, so 6-1-2=3 and delete(5,6) leaves
		            // "12.34". For "12.34" the call is delete(5,5), which removes nothing. The
		            // deletion triggers this watcher again, and that second pass finds nothing to
		            // trim.
		            if (len - 1 - dot >= 2) {  
		                s.delete(dot + 2+ 1, len);  
		            }  
		              
		        }  
		    }  
		}); 
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty text or a lone dot is rejected before parsing, because new BigDecimal
				// throws on either one.
				if (priceInput.getText().toString().length() == 0
						|| priceInput.getText().toString().equalsIgnoreCase(".")) {
					AppManager.showToast(
									"请输入金额");
				} else {
					BigDecimal b1 = new BigDecimal(priceInput.getText().toString());
					// BigDecimal.toString keeps the typed scale, so "12.50" stays "12.50" while
					// "007" becomes "7".
					amount = b1.toString();
					
					// The checks run in this order: zero, below the ts04 minimum, above maxAmount.
					// Each comparison uses doubles parsed from the strings.
					if (Double.valueOf(amount) == 0) {
						AppManager.showToast("金额不能为0");
					} else if (Double.valueOf(amount) < Double
							.valueOf(getResources().getString(R.string.ts04))) {
						AppManager.showToast(
										String.format("提现金额至少%1$s元",
												getResources().getString(
														R.string.ts04)));
					} else if (Double.valueOf(amount) > Double
							.valueOf(maxAmount)) {
						AppManager.showToast("输入的金额不能超过可提现金额");
					} else {
						if (cardInfo != null) {
							new SubmitWithdrawTask(WithdrawT0Activity.this)
									.execute();
						}
					}
				}
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithdrawT0Activity.this.finish();
			}
		});

		new LoadCardTask(this).execute();

	}

	final class SubmitWithdrawTask extends ActivityTask {

		public SubmitWithdrawTask(Activity activity) {
			super(activity);
		}

		/**
		 * Sends the amount, the card's account id, name and number, the fixed value "100401", the
		 * user id three times, the login name and the mobile. Either exception is printed, and the
		 * method then returns null.
		 */
		private TransferResult requestWithdraw() {
			if (paymentService == null)
				paymentService = new ApiClient();
			TransferResult result = null;
			try {
				result = paymentService
						.createWithdrawOrder(amount,
								cardInfo.getAccountId(),
								"100401",cardInfo.getAccountName(),cardInfo.getCardNo(),
								null,
								AppManager.INSTANCE.getUser().getUserId() + "",
								AppManager.INSTANCE.getUser().getUserId() + "",
								AppManager.INSTANCE.getUser().getUserId() + "",
								AppManager.INSTANCE.getUser().getLoginName(),
								AppManager.INSTANCE.getUser().getMobile());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onResult(Object result) {
			TransferResult response = (TransferResult) result;
			// A null result or code -1 gives the load-fail toast. Here code 29 opens screen 5
			// without asking for a result, unlike LoadCardTask.
			if (response != null && response.code != -1) {

				if (response.isSuccess()) {

					// 周六、周日使用另一档费率
					double rate = Double.valueOf(getResources().getString(
							R.string.ts02_1));
					// Only the exact strings 六 and 日 switch to ts02_2; any other value from
					// getWeekdayShort keeps ts02_1.
					if (AppManager.getWeekdayShort()
							.equals("六")) {

						rate = Double.valueOf(getResources().getString(
								R.string.ts02_2));
					} else if (AppManager.getWeekdayShort()
							.equals("日")) {
						rate = Double.valueOf(getResources().getString(
								R.string.ts02_2));
					}

					// The fee is computed as a double product. For example, a rate of 0.01 on 150
					// gives 1.5, which is sent as "1.5" and shown as ￥1.50 by the confirmation
					// screen.
					double charge = rate * Double.valueOf(amount);

					Bundle b = new Bundle();
					b.putString("money", amount);
					b.putSerializable("cardinfo", cardInfo);
					b.putString("trade_no", response.getTradeNo());
					b.putString("charger", String.valueOf(charge));
					AppManager.INSTANCE.goToActivity(42, b);
				} else if (response.getCode() == 29) {
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.showToast(
									response.getMsg(),
									"");
				}
			} else {
				AppManager.showToast(
								getResources().getString(R.string.load_fail),
								"");
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			TransferResult result = requestWithdraw();
			return result;

		}
	}

	private final class LoadCardTask extends ActivityTask {
		public LoadCardTask(Activity activity) {
			super(activity);
		}

		/**
		 * Makes two calls in sequence. Only when the withdrawable-amount call returns code 0 does
		 * it store maxAmount and fetch the account. A non-zero code is wrapped in a new
		 * AccountInfo carrying that code and message, so onResult handles both failures the same
		 * way. A null amount or either exception returns null.
		 */
		private AccountInfo loadCardInfo() {
			if (paymentService == null)
				paymentService = new ApiClient();
			AccountInfo info = null;
			try {

				String userId = "" + AppManager.INSTANCE.getUser().getUserId();
				AmountInfo amount = paymentService.getWithdrawableAmount();

				if (amount != null) {
					if (amount.getCode() == 0) {
						maxAmount = amount.getAmount();
						info = paymentService.getAccountInfo(AppManager
								.INSTANCE.getUser().getUserId()
								+ "");
					} else {
						info = new AccountInfo();

						info.code = amount.getCode();
						info.msg = amount.getMsg();

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			} catch (ApiException e) {
				e.printStackTrace();
				info = null;
			}
			return info;
		}

		@Override
		public void onResult(Object result) {
			AccountInfo card = (AccountInfo) result;
			// Only code 0 stores cardInfo and fills the views; maxAmount was already set by
			// loadCardInfo before the account request.
			if (card != null && card.code != -1) {
				if (card.code == 0) {
					cardInfo = card;
					phoneView.setText(card.getPhone());
					cardView.setText(card.getBankName() + card.getCardNo());
					moneyView.setText("￥" + card.getBalance());
					// 最大金额
					priceView.setText("￥" + maxAmount);
				} else if (card.code == 29) {
					// Opened for a result with request code 2336, so onActivityResult can reload
					// when that screen returns 2320.
					AppManager.INSTANCE.goToActivityForResult(5,
							new Bundle(), 2336);
				} else {
					AppManager.showToast(card.msg);
				}
			} else {
				AppManager.showToast(
						getString(R.string.load_fail));
			}
		}

		@Override
		public Object doInBackground(Object[] params) {
			AccountInfo result = loadCardInfo();
			return result;
		}
	}
}
