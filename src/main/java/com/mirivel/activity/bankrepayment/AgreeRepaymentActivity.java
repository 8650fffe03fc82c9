/*
 * Shows the credit card repayment agreement screen: onCreate fills the title and the agreement
 * text from string resources, and the back image finishes the activity through onClick.
 */
package com.mirivel.activity.bankrepayment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;

/**
 *	信用卡还款协议
 */
public class AgreeRepaymentActivity extends ExActivity implements View.OnClickListener{

	/**
	 * Only the back image is registered with this listener, so any other id falls through to the
	 * empty default.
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
		setContentView(R.layout.agreerepayment);
		findViewById(R.id.img_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("信用卡还款协议");
		// The agreement text with the service number after it.
		((TextView)findViewById(R.id.tv_agreement)).setText(getResources().getString(R.string.agreerepayment) + getResources().getString(R.string.telagree2)
				+ getResources().getString(R.string.demand_tel) + getResources().getString(R.string.telagree2_2));
	}

}
