/*
 * Shows the cross-bank transfer rules page: onCreate inflates agreerezzhk, sets a hard-coded title
 * string directly instead of using a resource, and makes the back image finish the activity. No
 * result is set for the caller.
 */
package com.mirivel.activity.zhuanzhanghuikuan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;

public class AgreezzhkActivity extends ExActivity {
	private ImageView backView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreerezzhk);
		backView = this.findViewById(R.id.img_back);
		this.titleView = this.findViewById(R.id.tv_title);
		this.titleView.setText("跨行转账服务规则");
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AgreezzhkActivity.this.finish();
			}

		});
	}

}
