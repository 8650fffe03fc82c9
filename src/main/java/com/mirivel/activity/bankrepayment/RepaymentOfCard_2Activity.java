/*
 * Confirms a repayment and sends the payment request. onCreate reads money, cardnumber and
 * telnumber from the intent and shows the amount and card number; tapping lin_shuakapay runs
 * PayTask, which shows a non-cancelable progress dialog, calls requestData off the main thread,
 * then dismisses the dialog and acts on the OrderResult. Success moves on with the trade number,
 * code 29 opens another screen, other failures toast the server message, and a null result toasts
 * a load failure.
 */
package com.mirivel.activity.bankrepayment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppManager;

import org.json.JSONException;

public class RepaymentOfCard_2Activity extends ExActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	private TextView tv_cardofnumber;
	private TextView tv_paymoney;
	private LinearLayout lin_shuakapay;
	/**
	 * Created on first use in requestData and reused for later taps.
	 */
	private ApiService apiService;
	private float money;
	private String cardnumber;
	private String telnumber;
	/**
	 * Context for ProgressDialog.show, set in onCreate.
	 */
	private Context ctx;
	/**
	 * onPreExecute opens a new dialog only when this screen's is not showing.
	 */
	private ProgressDialog dialog;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_shuakapay:
			new PayTask().execute();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repaymentofcard_2);

		back = findViewById(R.id.img_back);
		back.setOnClickListener(this);

		title = findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.repaymentofcard));

		tv_cardofnumber = findViewById(R.id.tv_cardnumber);
		tv_paymoney = findViewById(R.id.tv_paymoney);

		lin_shuakapay = findViewById(R.id.lin_shuakapay);
		lin_shuakapay.setOnClickListener(this);
		this.ctx = this;

		Intent intent = getIntent();
		// A missing "money" extra gives 0, shown as "￥0.0"; float concatenation always prints a
		// decimal, so 100f shows as "￥100.0".
		money = intent.getFloatExtra("money", 0);
		cardnumber = intent.getStringExtra("cardnumber");
		telnumber = intent.getStringExtra("telnumber");

		tv_paymoney.setText("￥" + money);
		tv_cardofnumber.setText(cardnumber);
	}

	private final class PayTask extends AsyncTask<Void, Void, OrderResult> {

		@Override
		protected OrderResult doInBackground(Void... params) {
			return requestData();
		}

		@Override
		protected void onPostExecute(OrderResult orderResult) {
			super.onPostExecute(orderResult);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (orderResult != null) {
				if (orderResult.isSuccess()) {
					Bundle b = new Bundle();
					// The amount goes on as text via String.valueOf, so 100f becomes "100.0", the
					// same form sent to pay.
					b.putString("pric", String.valueOf(money));
					b.putString("trade_no", orderResult.getTradeNo());
					b.putInt("isStand", 1);
					b.putString("txn_type",
							getResources().getString(R.string.repaymentofcard));
					AppManager.INSTANCE.goToActivity(
							24, b);
				} else {
					// Code 29 is routed to a screen instead of a toast; every other failed result
					// shows its message.
					if (orderResult.getCode() == 29) {
						AppManager.INSTANCE.goToActivity(
								5, null);
					} else {
						AppManager.INSTANCE.showToast(orderResult.getMessage(),
								"");
					}
				}
			} else {
				AppManager.INSTANCE.showToast(
						getResources().getString(R.string.load_fail), "");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If a second tap starts another PayTask while the dialog is showing, the existing
			// dialog is kept, and whichever task finishes first dismisses it.
			if (dialog == null || (!dialog.isShowing())) {
				dialog = ProgressDialog.show(ctx, "", "请稍后");
				dialog.setCancelable(false);
			}
		}
	}

	/**
	 * Runs on PayTask's background thread. It returns null when pay throws JSONException or
	 * ApiException, and onPostExecute shows that as a load failure; the order message is a fixed
	 * prefix followed by the card number.
	 */
	private OrderResult requestData() {
		OrderResult result = null;
		if (apiService == null) {
			apiService = new ApiClient();
		}
		String msg = "信用卡还款-" + cardnumber;
		try {
			result = apiService.pay(String.valueOf(money), "0003", "", msg,
					cardnumber, telnumber);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ApiException e1) {
			e1.printStackTrace();
		}
		return result;
	}

}
