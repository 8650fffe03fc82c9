/*
 * Shows a fixed agreement screen whose body joins four string resources in order, with a back icon
 * that closes it.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivel.R;

/**
 *	生活缴费协议
 */
public class AgreeLivingPaymentActivity extends ExActivity implements View.OnClickListener{

	/**
	 * Only the back icon is registered with this listener, so the default branch is not reached
	 * from this screen's own views.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				finish();
				break;
		    default:
		        break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreelivingpayment);
		findViewById(R.id.img_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("生活缴费协议");
		// The agreement text with the service number after it.
		((TextView)findViewById(R.id.tv_agreement)).setText(getResources().getString(R.string.agreelivingpayment) + getResources().getString(R.string.telagree2)
				+ getResources().getString(R.string.demand_tel) + getResources().getString(R.string.telagree2_2));
	}

}
