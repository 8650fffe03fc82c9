/*
 * Shows a card number and balance taken from the launching intent; both the back image and the
 * submit button just finish the screen.
 */
package com.mirivel.activity.blance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;

public class BlanceResultActivity extends ExActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;

	private TextView submitButton;
	private TextView cardNumberView;
	private TextView amountView;
	private float money;
	private String cardNumber;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blanceresult);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.blanceresult));

		cardNumberView = findViewById(R.id.tv_cardnumber);
		amountView = findViewById(R.id.tv_amount);

		submitButton = findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);

		Intent intent = getIntent();
		cardNumber = intent.getStringExtra("cardnumber");
		// A missing "money" extra defaults to 0.0. String.valueOf adds no rounding, so 12.5f shows
		// as ￥12.5 and 100f as ￥100.0.
		money = intent.getFloatExtra("money", 0.00f);

		cardNumberView.setText(cardNumber);
		amountView.setText("￥" + String.valueOf(money));
	}

}
