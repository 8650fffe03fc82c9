/*
 * Shows a fixed layout with a back button that finishes the activity and a title taken from the
 * "title" extra.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;

public class DoingPutActivity extends ExActivity {

	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doingput);
		ImageView backButton = findViewById(R.id.img_back);
		TextView titleText = findViewById(R.id.tv_title);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoingPutActivity.this.finish();
			}
		});

		// Without extras or a "title" key, the title keeps its empty default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
			}
		}
		titleText.setText(title);
	}
}
