/*
 * Lets the user choose between two withdrawal channels. Tapping the first row opens the screen
 * registered under 41 and the second opens the one under 100, each with no extras, while the back
 * icon closes this screen. The activity itself is the single click listener for all three views
 * and dispatches on the clicked view's id.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

public class WithdrawSelectActivity extends ExActivity implements
		View.OnClickListener {

	private LinearLayout layoutA;
	private LinearLayout layoutB;
	private ImageView backView;
	private TextView titleView;

	@Override
	public void onClick(View v) {
		// Any view that gets this listener but has no case here is silently ignored.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_A:
			AppManager.INSTANCE.goToActivity(41, null);
			break;
		case R.id.lin_B:
			AppManager.INSTANCE.goToActivity(100, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_select);

		backView = findViewById(R.id.img_back);
		backView.setOnClickListener(this);

		titleView = findViewById(R.id.tv_title);
		titleView.setText("提款通道选择");
		layoutA = findViewById(R.id.lin_A);
		layoutB = findViewById(R.id.lin_B);

		layoutA.setOnClickListener(this);
		layoutB.setOnClickListener(this);

	}

}
