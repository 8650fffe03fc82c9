/*
 * Shows a menu of three utility bill types. Each entry opens destination 52 with a biz_type key
 * and a title for that bill. An entry opens only when the shared user has both a real name and an
 * ID number; otherwise it opens destination 92.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

public class LivingPaymentActivity extends ExActivity implements View.OnClickListener {

	private TextView titleText;
	private ImageView backButton;

	private LinearLayout electricLayout;
	private LinearLayout waterLayout;
	private LinearLayout gasLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_dian:
			// The gate requires both fields to be non-null and non-empty. An empty string counts
			// as missing, so a user with only a real name still goes to 92.
			if (null != AppManager.INSTANCE.getUser().getRealName() && AppManager.INSTANCE.getUser().getRealName().length() != 0
					&& null != AppManager.INSTANCE.getUser().getIdNumber() && AppManager.INSTANCE.getUser().getIdNumber().length() != 0) {
				Bundle bundle = new Bundle();
				// The destination receives biz_type ("electric", "water" or "gas") and a display
				// title under the keys biz_type and title. The three branches differ only in these
				// two values.
				bundle.putString("biz_type", "electric");
				bundle.putString("title", "电费");
				AppManager.INSTANCE.goToActivity(52, bundle);
			} else {
				AppManager.INSTANCE.goToActivity(92, null);
			}
			break;
		case R.id.lin_shui:
			if (null != AppManager.INSTANCE.getUser().getRealName() && AppManager.INSTANCE.getUser().getRealName().length() != 0
					&& null != AppManager.INSTANCE.getUser().getIdNumber() && AppManager.INSTANCE.getUser().getIdNumber().length() != 0) {
				Bundle bundle = new Bundle();
				bundle.putString("biz_type", "water");
				bundle.putString("title", "水费");
				AppManager.INSTANCE.goToActivity(52, bundle);
			} else {
				AppManager.INSTANCE.goToActivity(92, null);
			}
			break;
		case R.id.lin_ran:
			if (null != AppManager.INSTANCE.getUser().getRealName() && AppManager.INSTANCE.getUser().getRealName().length() != 0
					&& null != AppManager.INSTANCE.getUser().getIdNumber() && AppManager.INSTANCE.getUser().getIdNumber().length() != 0) {
				Bundle bundle = new Bundle();
				bundle.putString("biz_type", "gas");
				bundle.putString("title", "燃气费");
				AppManager.INSTANCE.goToActivity(52, bundle);
			} else {
				AppManager.INSTANCE.goToActivity(92, null);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livingpayment);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		titleText = findViewById(R.id.tv_title);
		titleText.setText("生活缴费");

		electricLayout = findViewById(R.id.lin_dian);
		waterLayout = findViewById(R.id.lin_shui);
		gasLayout = findViewById(R.id.lin_ran);

		// All three rows share this activity as their click listener, and onClick tells them apart
		// by view id.
		electricLayout.setOnClickListener(this);
		waterLayout.setOnClickListener(this);
		gasLayout.setOnClickListener(this);
	}
}
