/*
 * Inflates the jiaoyimingxi layout and runs one background ActivityTask that constructs an
 * AppConfig off the main thread and passes it to onResult.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mirivel.R;
import com.mirivel.model.AppConfig;
import com.mirivel.widget.ActivityTask;

public class JiaoYiMingXiActivity extends ExActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoyimingxi);
		new LoadDetailTask(this).execute();
	}

	private final class LoadDetailTask extends ActivityTask {
		public LoadDetailTask(Activity context) {
			super(context);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return new AppConfig();
		}

		@Override
		public final void onResult(Object result) {
		}
	}
}
