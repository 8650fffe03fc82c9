/*
 * Shows the last confirmation step of a withdrawal from the extras passed in (card, amount, trade
 * number and fee), then submits the entered password on a background task. onCreate reads the
 * extras and shows the amount, the fee and the amount after the fee. The submit button starts
 * SubmitPaymentTask: onPreExecute shows a wait dialog that cannot be cancelled, doInBackground
 * calls confirmWithdraw, and onPostExecute dismisses the dialog. It then opens the result screen,
 * goes to screen 5 on code 29, or shows a toast.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mirivel.model.PayResult2;
import com.mirivel.util.AppManager;
import com.mirivel.util.LocationHolder;

import java.math.BigDecimal;

import org.json.JSONException;

/**
 * 最后确认提现,如果成功则跳到提现结果页面,否则显示错误信息
 */
public class WithdrawSureActivity extends ExActivity {

	private ImageView backView;
	private TextView cardView;
	private TextView priceView;
	private TextView amountView;
	EditText passwordInput;
	private TextView submitButton;
	private AccountInfo cardInfo;
	private String money;
	private String tradeNo;
	private Context context;
	private ProgressDialog progressDialog;

	private ApiService paymentService;
	private TextView feeView;
	private TextView arrivalView;
	private LinearLayout layoutATip;
	private LinearLayout layoutBTip;
	private BigDecimal chargeAmount;
	private boolean isReady = true;
	/**
	 * This fee text is used when the intent has no "charger" extra, so the fee shows as ￥0.00 and
	 * the arrival amount equals the full amount.
	 */
	private String chargeText = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_sure);
		context = this;

		TextView titleView = findViewById(R.id.tv_title);
		titleView.setText("确认提现");

		backView = findViewById(R.id.img_back);

		cardView = findViewById(R.id.tvCard);
		amountView = findViewById(R.id.tvPrice2);
		priceView = findViewById(R.id.tvPrice);
		passwordInput = findViewById(R.id.edPassword);
		submitButton = findViewById(R.id.btnSubmit);
		feeView = findViewById(R.id.tv_shouxufei);
		arrivalView = findViewById(R.id.tv_dzmoney);
		layoutATip = findViewById(R.id.lin_Atip);
		layoutBTip = findViewById(R.id.lin_Btip);
		

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only password does nothing: no task starts and no message
				// is shown.
				String s = passwordInput.getText().toString().trim();
				if (!s.equals("")) {
					new SubmitPaymentTask().execute();
				}
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WithdrawSureActivity.this.finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("cardinfo"))
			this.cardInfo = ((AccountInfo) bundle.getSerializable("cardinfo"));
		if (bundle.containsKey("money"))
			this.money = bundle.getString("money");
		if (bundle.containsKey("trade_no"))
			this.tradeNo = bundle.getString("trade_no");
		if (bundle.containsKey("charger"))
			this.chargeText = bundle.getString("charger");

		// Every shown amount is rounded half-up to two places. For example, money "100" with
		// charger "0.6" shows ￥100.00, a fee of ￥0.60 and an arrival of ￥99.40.
		BigDecimal bdMoney = new BigDecimal(money).setScale(2,
				BigDecimal.ROUND_HALF_UP);

		amountView.setText("￥" + bdMoney);

		chargeAmount = new BigDecimal(chargeText).setScale(2,
				BigDecimal.ROUND_HALF_UP);

		feeView.setText("￥" + chargeAmount);

		arrivalView.setText("￥"
				+ (bdMoney.subtract(chargeAmount)).setScale(2,
						BigDecimal.ROUND_HALF_UP));

		// The balance and the card line are filled only when a card was passed; otherwise those
		// views keep their layout text.
		if (cardInfo != null) {
			priceView.setText("￥" + cardInfo.getBalance());
			cardView.setText(cardInfo.getBankName() + cardInfo.getCardNo());

		}

	}

	final class SubmitPaymentTask extends AsyncTask {
		private SubmitPaymentTask() {

		}

		/**
		 * Calls confirmWithdraw with the fixed type "PAY_MEMBER", the current user id, the trade
		 * number and the trimmed password. When a fix is held, the location is sent as
		 * "latitude,longitude". Either exception is printed and swallowed, so the method returns
		 * null.
		 */
		private PayResult2 requestPayment() {

			// 没有定位信息时位置参数只传逗号
			if (paymentService == null)
				paymentService = new ApiClient();
			PayResult2 result = null;
			try {
				if (LocationHolder.location == null) {
					result = paymentService.confirmWithdraw("PAY_MEMBER",
							String.valueOf(AppManager.INSTANCE.getUser()
									.getUserId()),
							tradeNo,
							passwordInput.getText().toString().trim(), ",");
				} else {

					result = paymentService.confirmWithdraw(
									"PAY_MEMBER",
									String.valueOf(AppManager.INSTANCE
											.getUser().getUserId()),
									tradeNo,
									passwordInput.getText().toString().trim(),
									LocationHolder.location.getLatitude()
											+ ","
											+ LocationHolder.location.getLongitude());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			PayResult2 result = requestPayment();
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			PayResult2 response = ((PayResult2) result);
			super.onPostExecute(response);
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}

			// A null result (the request threw) and code -1 both give the generic load-fail toast.
			// Otherwise isPaid decides success, code 29 redirects to screen 5, and any other code
			// shows the server's message.
			if (response != null && response.getCode() != -1) {
				if (response.isPaid()) {

					// On success the stack is cleared down to the home screen first. The result
					// screen 45 then gets the result text, type 2, the rounded fee and the
					// original amount string.
					AppManager.INSTANCE.finishActivitiesExceptHome();

					Bundle bundle = new Bundle();
					bundle.putString("result", "账户提现");
					bundle.putString("suceessdetail", "提现成功");
					bundle.putInt("type", 2);
					bundle.putString("charger",chargeAmount+"");
					bundle.putString("money", money);
					// 关闭仍在打开的 41 号页面
					Activity withdrawActivity = AppManager.INSTANCE.iAllActi
							.get(41);
					if(withdrawActivity != null){
						withdrawActivity.finish();
					}
					finish();
					AppManager.INSTANCE.goToActivity(45, bundle);

				} else if (response.code == 29) {
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.showToast(
									response.getMsg(),
									"");
				}
			} else {
				AppManager.showToast(
								getResources().getString(
										R.string.load_fail),
								"");

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An already showing dialog is kept instead of opening a second one.
			if ((progressDialog == null) || (!progressDialog.isShowing())) {
				progressDialog = ProgressDialog.show(
						WithdrawSureActivity.this, "", "请稍后");
				progressDialog.setCancelable(false);
			}
		}
	}

}
