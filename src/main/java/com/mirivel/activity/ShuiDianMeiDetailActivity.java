/*
 * Shows a utility bill taken from the "billinfo" extra and lets the user pay it by card or from
 * the account balance. onCreate fills city, unit, owner and account number from the first bill
 * item. It also joins the non-null bill dates with commas and sums every item's amount into
 * totalAmount. PaymentTask sends these values, with the extras' biz type, phone and charge
 * institution, to ApiService.createPayOrder off the UI thread. onResult routes the reply: success
 * goes to screen 24 or 23, code 29 goes to 5, and failures show a toast. Leaving by button or back
 * key also finishes the activity AppManager holds under 52.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.BillInfo;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.math.BigDecimal;

import org.json.JSONException;

public class ShuiDianMeiDetailActivity extends ExActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
	private TextView cityView;
	private TextView unitView;
	private TextView ownerView;
	private TextView numberView;
	private TextView moneyView;
	private TextView datetimeView;
	/**
	 * Holds the comma-joined bill dates built in onCreate; it is sent unchanged as an order field.
	 */
	private String billDates = "";
	private BigDecimal totalAmount = BigDecimal.ZERO;// 充值，缴费总金额
	private TextView shuaKaButton;
	private TextView accountPayButton;
	private BillInfo billInfo;//详情
	private ApiService billService;
	/**
	 * The "electric" default is replaced in onCreate by the biz_type extra, which becomes null if
	 * the extra is absent.
	 */
	private String bizType = "electric";
	private String phone;
	private String chargeInst;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shuakapay:
			// Pay type 0 means card and 1 means account; onResult picks the next screen from this
			// value.
			new PaymentTask(this, 0).execute();
			break;
		case R.id.tv_zhanghupay://账户支付
			new PaymentTask(this, 1).execute();
			break;
		case R.id.img_back:
			Activity activity = AppManager.INSTANCE.iAllActi.get(52);
			if (activity != null) {
				activity.finish();
			}
			finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuidianmeidetail);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.jiaofeixiangqing));
		cityView = findViewById(R.id.tv_cityname);
		unitView = findViewById(R.id.tv_shoufeidanwei);
		ownerView = findViewById(R.id.tv_owner);
		numberView = findViewById(R.id.tv_number);
		moneyView = findViewById(R.id.tv_money);
		datetimeView = findViewById(R.id.tv_datetime);
		shuaKaButton = findViewById(R.id.tv_shuakapay);
		shuaKaButton.setOnClickListener(this);
		accountPayButton = findViewById(R.id.tv_zhanghupay);
		accountPayButton.setOnClickListener(this);

		Intent intent = getIntent();
		billInfo = (BillInfo) intent.getSerializableExtra("billinfo");
		// Overwrites the field default even when the extra is missing.
		bizType = intent.getStringExtra("biz_type");
		phone = intent.getStringExtra("phone");
		chargeInst = intent.getStringExtra("charge_inst");
		cityView.setText(billInfo.getCityName());
		unitView.setText(billInfo.getChargeUnit());
		// Owner and account number come from item 0, so the bill needs at least one item.
		ownerView.setText(billInfo.getBillItems().get(0).getOwner());
		numberView.setText(billInfo.getBillItems().get(0).getAccountNumber());
		// Dates join in item order, e.g. items dated "d1", null and "d2" build "d1,d2,", which is
		// trimmed below.
		for (int i = 0; i < billInfo.getBillItems().size(); i++) {
			if (billInfo.getBillItems().get(i).getBillDate() != null)
				billDates += billInfo.getBillItems().get(i).getBillDate() + ",";
		}
		// Only a non-empty list loses its trailing comma; with no dates, datetimeView keeps its
		// layout text and billDates stays "".
		if (!billDates.equals("")) {
			billDates = billDates.substring(0, billDates.lastIndexOf(","));
			datetimeView.setText(billDates);
		}
		for (int k = 0; k < billInfo.getBillItems().size(); k++) {
			// Each amount is parsed as a BigDecimal, so a non-numeric amount throws. The exact
			// total is shown as is, e.g. 10.5 and 20 show "￥30.5".
			totalAmount = totalAmount.add(new BigDecimal(billInfo.getBillItems().get(k).getAmount()));
		}
		moneyView.setText("￥" + totalAmount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Finishes this screen first and then the one under 52, matching the back button in
			// onClick.
			Activity activity = AppManager.INSTANCE.iAllActi.get(52);
			if (activity != null) {
				activity.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private  final class PaymentTask extends ActivityTask {
		private int payType;

		public PaymentTask(Activity activity, int payType) {
			super(activity, true);
			this.payType = payType;
		}

		private OrderResult requestPayment() {
			// The client is created on the first request and kept in the outer field for later
			// tasks.
			if (billService == null) {
				billService = new ApiClient();
			}
			OrderResult payResult;
			try {
				// totalAmount goes out as its plain decimal string, e.g. "30.5".
				payResult = billService.createPayOrder(String.valueOf(totalAmount), billDates, billInfo, "JF", chargeInst, "", phone, bizType);
			} catch (JSONException e) {
				e.printStackTrace();
				// Either caught exception yields null, which onResult reports as a load failure.
				payResult = null;
			} catch (ApiException e) {
				e.printStackTrace();
				payResult = null;
			}
			return payResult;
		}

		@Override
		public void onResult(Object result) {
			OrderResult payResult = (OrderResult) result;
			// A code of -1 is handled exactly like a missing result.
			if (payResult != null && payResult.code != -1) {
				if (payResult.isSuccess()) {
					Bundle bundle = new Bundle();
					bundle.putString("trade_no", payResult.getTradeNo()); // 流水号
					bundle.putString("pric", String.valueOf(totalAmount));// 金额
					bundle.putString("txn_type", "生活缴费");// 交易类型名称
					if (payType == 0) {
						AppManager.INSTANCE.goToActivity(24, bundle); // 刷卡交易
					} else {
						AppManager.INSTANCE.goToActivity(23, bundle);// 账户余额 
					}
				} else if (payResult.code == 29) {
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.showToast(payResult.msg);
				}
			} else {
				AppManager.showToast(getString(R.string.load_fail));
			}
		}

		@Override
		public Object doInBackground(Object[] args) {
			return requestPayment();
		}
	}
}
