/*
 * Shows the CardInfo received under "cardinfo" for confirmation and submits it as a payment.
 * onCreate reads the intent extra and fills the name, address, phone, amount and fee labels, the
 * last two as ￥ with two decimals; without the extra the labels keep their layout text. Tapping
 * next starts a SubmitTask: its doInBackground calls requestPayment, and its onTaskResult routes
 * on the PayResult it gets back. The activity and the task share the cardInfo field and the lazily
 * built paymentService.
 */
package com.mirivel.activity.yufuka;

import android.app.Activity;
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
import com.mirivel.model.CardInfo;
import com.mirivel.model.PayResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class Yufuka_1_Activity extends ExActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private LinearLayout nextLayout;
	private TextView nameView;
	private TextView addressView;
	private TextView telView;
	private TextView moneyView;
	private TextView feeView;
	private CardInfo cardInfo;
	private ApiService paymentService;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.lin_next:
			// Each tap creates and starts a fresh SubmitTask bound to this activity.
			new SubmitTask(this).execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yufuka_1);
		this.backView = this.findViewById(R.id.img_back);
		this.backView.setOnClickListener(this);
		this.titleView = this.findViewById(R.id.tv_title);
		this.titleView.setText(this.getResources().getString(R.string.yufuka));
		this.nextLayout = this.findViewById(R.id.lin_next);
		this.nextLayout.setOnClickListener(this);
		
		this.nameView = this.findViewById(R.id.tv_name);
		this.addressView = this.findViewById(R.id.tv_address);
		this.telView = this.findViewById(R.id.tv_tel);
		this.moneyView = this.findViewById(R.id.tv_money);
		this.feeView = this.findViewById(R.id.tv_shouxu);
		
		this.cardInfo = (CardInfo)this.getIntent().getSerializableExtra("cardinfo");
		if (cardInfo != null) {
			nameView.setText(cardInfo.getName().toString());
			addressView.setText(cardInfo.getAddress().toString());
			telView.setText(cardInfo.getTel().toString());
			// Example: an amount of 5000.0 and a fee of 25.0 show as ￥5000.00 and ￥25.00.
			moneyView.setText("￥" + String.format("%.2f", cardInfo.getAmount()));
			this.feeView.setText("￥" + String.format("%.2f", cardInfo.getFee()));
		}
	}
	
	/**
	 * A non-static inner class, so it reads cardInfo and paymentService straight from the
	 * enclosing activity.
	 */
	private final class SubmitTask extends ActivityTask {

		public SubmitTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public final Object doInBackground(Object... params) {
			return requestPayment();
		}

		@Override
		public final void onTaskResult(Object result) {
			PayResult payResult = (PayResult) result;

			// A null result, which covers a request that threw, and code -1 both fall through to
			// the generic load_fail toast.
			if (payResult != null && payResult.code != -1) {
				if (payResult.isSuccess()) {
					Bundle bundle = new Bundle();
					bundle.putString("trade_no", payResult.getTradeNo());
					// pric is the float sum of amount and fee turned into a string, not formatted
					// to two decimals: 5000.0 + 25.0 gives "5025.0".
					bundle.putString("pric", String.valueOf(cardInfo.getAmount() + cardInfo.getFee()));
					AppManager.INSTANCE.goToActivity(24, bundle);
					
				} else if (payResult.getResultCode() == 29) {
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.showToast(payResult.getMessage(), "");
				}
			} else {
				AppManager.showToast(
						getResources().getString(R.string.load_fail), "");
			}
		}

		private PayResult requestPayment() {
			PayResult result = null;

			// Built on the first submit and kept in the activity field, so later submits reuse the
			// same ApiClient.
			if (paymentService == null) {
				paymentService = new ApiClient();
			}

			try {
				// Amount and fee are sent as String.valueOf of floats, for example "5000.0" and
				// "25.0", not as the ￥ text shown on screen.
				result = paymentService.submitPayment(cardInfo.getAddress(), String.valueOf(cardInfo.getAmount()), String.valueOf(cardInfo.getFee()), 
						cardInfo.getName(), cardInfo.getTel());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			return result;
		}
	}
}
