/*
 * Shows the result screen that ends a transaction. onCreate reads the launching intent's extras
 * into fields, then lays out the views from the type value and the sorf flag. The click handlers
 * later act on those same fields: sorf decides whether submit closes only this screen or
 * everything but home. A service number from a string resource, possibly two numbers split by a
 * comma, is shown underlined and opens the dialer when tapped.
 */
package com.mirivel.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

public class SuccessPayActivity extends ExActivity implements
		android.view.View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_successpay;
	private LinearLayout linSubmit;
	private TextView tv_detail;
	private TextView tv_tel;

	private ImageView ivIcon;

	private int type = 0;

	private Bundle extras;

	private String resultText;

	private LinearLayout lin_tixian;

	private TextView moneyView;

	private TextView chargeView;

	private String detail = "";

	private TextView tvDtaccount;

	private TextView tvSubmit;

	private String tel = ""; // 客服电话

	private TextView tv_dtaccount2;

	/**
	 * 状态显示， 用于区分 成功 还是 失败 界面
	 */
	private boolean sorf = true;

	private String suceessdetail;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen and is then still passed on to the superclass handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_submit:
			// On success only this screen closes; on failure AppManager closes every activity
			// except home.
			if (sorf) {
				finish();
			}else {
				AppManager.INSTANCE.finishActivitiesExceptHome();
			}
			break;
		case R.id.tv_tel:
			String number;
			// With a comma the first part is dialled with dashes stripped, e.g. "12-34,56-78"
			// dials "1234" here and "5678" from tv_tel2.
			if (tel.contains(",")) {
				number = tel.split(",")[0];
				number = number.replaceAll("-", "");
			}else {
				number = tel.replaceAll("-", "");
			}
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + number));
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
			break;
		case R.id.tv_tel2:
			// onCreate attaches this listener to tv_tel2 only when tel contains a comma, so the
			// part after the first comma is dialled.
			String number2 = tel.split(",")[1];
			number2 = number2.replaceAll("-", "");
			
			Intent phoneIntent2 = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + number2));
			phoneIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.successpay);

		Intent intent = getIntent();
		resultText = intent.getStringExtra("result");

		img_back = findViewById(R.id.img_back);
		// Hidden here and at most made INVISIBLE below, so the back image never shows although it
		// keeps its click listener.
		img_back.setVisibility(View.GONE);
		img_back.setOnClickListener(this);
		tv_title = findViewById(R.id.tv_title);
		linSubmit = findViewById(R.id.lin_submit);
		linSubmit.setOnClickListener(this);
		tv_tel = findViewById(R.id.tv_tel);
		tv_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tel.setOnClickListener(this);
		tv_successpay = findViewById(R.id.tv_successpay);
		tv_detail = findViewById(R.id.tv_detail);

		lin_tixian = findViewById(R.id.lin_tixian);
		moneyView = findViewById(R.id.textView1);
		chargeView = findViewById(R.id.textView3);

		tvDtaccount = findViewById(R.id.tv_dtaccount);

		tvSubmit = findViewById(R.id.tvSubmit);

		ivIcon = findViewById(R.id.ivIcon);

		tv_dtaccount2 = findViewById(R.id.tv_dtaccount2);

		
		tel = getString(R.string.demand_tel);
		
		if (tel.contains(",")) {
			TextView tvTel2= findViewById(R.id.tv_tel2);
			tvTel2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvTel2.setOnClickListener(this);
			tvTel2.setVisibility(View.VISIBLE);
			
			tv_tel.setText(tel.split(",")[0]);
			tvTel2.setText(tel.split(",")[1]);
		}
		
		
		
		// Every key is optional: without them type stays 0, sorf true, detail empty and
		// suceessdetail null.
		extras = intent.getExtras();
		if (extras.containsKey("type")) {
			type = extras.getInt("type");
		}
		if (extras.containsKey("suceessdetail")) {
			suceessdetail = extras.getString("suceessdetail");
		}
		if (extras.containsKey("SORF")) {
			sorf = extras.getBoolean("SORF");
		}
		if (extras.containsKey("detail")) {
			detail = extras.getString("detail");
		}
		tv_title.setText(resultText);
		tv_successpay.setText(suceessdetail);
		

		// Type 1 shows a fixed detail line and hides lin_tixian; type 2 hides the detail line and
		// fills amount and fee with a ¥ prefix; type 3 hides lin_tixian and shows one of two
		// account notes; other types keep the inflated layout.
		if (type == 1) {
			tv_detail.setText("该卡将作为充值提现到账账户");
			lin_tixian.setVisibility(View.GONE);
		} else if (type == 2) {
			tv_detail.setVisibility(View.GONE);
			if (extras.containsKey("money")) {
				moneyView.setText("￥" + extras.getString("money"));
			}
			if (extras.containsKey("charger")) {
				chargeView.setText("￥" + extras.getString("charger"));
			}
		}else if (type == 3) {
			lin_tixian.setVisibility(View.GONE);
			
			// Boolean.valueOf is true only for the text "true" in any case; anything else shows
			// tvDtaccount instead.
			if (Boolean.valueOf(getResources().getString(R.string.SuccessPayActivity_one))) {
				tv_dtaccount2.setVisibility(View.VISIBLE);
			}else {
				tvDtaccount.setVisibility(View.VISIBLE);
			}
		}

		// On success a non-empty detail replaces the text set above, so type 1 keeps its fixed
		// line when none is given; on failure detail is always written, even when empty.
		if (sorf) {
			img_back.setVisibility(View.INVISIBLE);
			ivIcon.setImageResource(R.drawable.icon_prompt);
			if (!"".equals(detail)) {
				tv_detail.setText(detail);
			}
		} else {
			tv_detail.setText(detail);
			ivIcon.setImageResource(R.drawable.icon_prompt2);
		}
	}

}
