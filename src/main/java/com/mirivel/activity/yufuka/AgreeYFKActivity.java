/*
 * Shows a static terms page: onCreate inflates the agreeyfk layout, makes the back image finish
 * the activity, and sets the title from the yufukatk string resource.
 */
package com.mirivel.activity.yufuka;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;

public class AgreeYFKActivity extends ExActivity {
	private ImageView backView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreeyfk);
		
		this.backView = this.findViewById(R.id.img_back);
		backView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing is the only action here; no result is set for the caller.
				AgreeYFKActivity.this.finish();
			}
			
		});
		
		this.titleView = this.findViewById(R.id.tv_title);
		this.titleView.setText(this.getResources().getString(R.string.yufukatk));
	}
	

}
