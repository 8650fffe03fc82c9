/*
 * Shows the phone top-up agreement, whose text is three string resources joined in order, with a
 * back button that finishes the screen.
 */
package com.mirivel.activity.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;

/**
 *	手机充值协议
 */
public class AgreeTelActivity extends ExActivity implements View.OnClickListener{

	private ImageView backButton;
	private TextView titleView;
	private TextView telView;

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
		setContentView(R.layout.agreetel);
		
		// header
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText("手机充值协议");
		
		telView = findViewById(R.id.tv_tel);		
		// The three parts are joined with no separator, so any spacing must be in the resources
		// themselves.
		telView.setText(getResources().getString(R.string.telagree2) + getResources().getString(R.string.demand_tel) +
				getResources().getString(R.string.telagree2_2) );
	}

}
