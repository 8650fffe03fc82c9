/*
 * Fills the confirmation screen from the order passed in, then starts PriceTask to look up the
 * price. The price that lookup stores gates both pay buttons. A tap on either button records the
 * target screen in payBy and runs OrderTask, which calls ApiClient.pay with the price and order
 * details. On success AppManager opens the payBy screen with the trade number, code 29 opens
 * screen 5, and other failures show a toast. price stays null until a lookup reply splits into
 * three parts, so a tap before or after a failed lookup only shows an error toast.
 */
package com.mirivel.activity.phone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.PhoneLookup;
import com.mirivel.model.ChargeOrder;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

/**
 * Confirms a phone top-up: the order from ChargeCallActivity ("money") is priced for its face
 * value, created on the server and paid by card (24) or from the account (23).
 */
public class ChargeCallSureActivity extends ExActivity implements View.OnClickListener {

	/**
	 * Indexed by ChargeOrder.getOperator(), so the order's operator must be 0, 1 or 2.
	 */
	private static final String[] OPERATORS = { "移动", "联通", "电信" };

	private ChargeOrder chargeOrder;
	private TextView priceView;
	private String price;
	private int payBy;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargecallsure);
		findViewById(R.id.img_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.chargercall));
		chargeOrder = (ChargeOrder) getIntent().getSerializableExtra("money");
		((TextView) findViewById(R.id.tv_telnumber)).setText(chargeOrder.getPhoneNumber());
		((TextView) findViewById(R.id.tv_operator)).setText(OPERATORS[chargeOrder.getOperator()]);
		((TextView) findViewById(R.id.tv_amount)).setText(chargeOrder.getAmount() + "元");
		priceView = findViewById(R.id.tv_price);
		findViewById(R.id.btn_card).setOnClickListener(this);
		findViewById(R.id.btn_account).setOnClickListener(this);
		// The URL is the phone query base followed by the number and "&face=" with the amount; for
		// a 50 yuan order it ends in "&face=50".
		new PriceTask().execute(AppConfig.PHONE_QUERY_URL + chargeOrder.getPhoneNumber() + "&face=" + chargeOrder.getAmount());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_card:
		case R.id.btn_account:
			// No order is created while the lookup has not returned or has failed.
			if (price == null) {
				AppManager.showToast("号码不正确", "");
			} else {
				// Card payment maps to screen 24 and account payment to 23; onResult later passes
				// this value to goToActivity.
				payBy = view.getId() == R.id.btn_card ? 24 : 23;
				new OrderTask(this).execute();
			}
			break;
		default:
			break;
		}
	}

	/** The price of the chosen face value for this number ("number|price|operator"). */
	private final class PriceTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			return PhoneLookup.fetch(urls[0]);
		}

		protected void onPostExecute(String reply) {
			// A null reply becomes an empty array, so it is handled like any reply that does not
			// split into exactly three parts; for "a|30.00|b" price becomes "30.00".
			String[] parts = reply == null ? new String[0] : reply.split("\\|");
			price = parts.length == 3 ? parts[1] : null;
			priceView.setText(price == null ? "号码不正确" : "￥" + price);
		}
	}

	private final class OrderTask extends ActivityTask {

		public OrderTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(Object... params) {
			try {
				// Both exceptions are logged and fall through to null, which onResult reports as a
				// load failure.
				return new ApiClient().pay(price, "0002", String.valueOf(chargeOrder.getAmount()),
						"手机充值-" + chargeOrder.getPhoneNumber(), "", chargeOrder.getPhoneNumber());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public final void onResult(Object result) {
			OrderResult res = (OrderResult) result;
			// A null result and code -1 both show the generic load failure; success is checked
			// before code 29.
			if (res == null || res.getCode() == -1) {
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
			} else if (res.isSuccess()) {
				Bundle bundle = new Bundle();
				// The payment screen receives type 0, the price under "pric", the trade number and
				// the transaction type.
				bundle.putInt("type", 0);
				bundle.putString("pric", price);
				bundle.putString("trade_no", res.getTradeNo());
				bundle.putString("txn_type", "手机充值");
				AppManager.INSTANCE.goToActivity(payBy, bundle);
			} else if (res.getCode() == 29) {
				AppManager.INSTANCE.goToActivity(5, null);
			} else {
				AppManager.showToast(res.getMessage(), "");
			}
		}
	}
}
