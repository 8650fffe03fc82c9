/*
 * Base activity that keeps AppManager's activity registry in step with the lifecycle and routes
 * the back key through it. It registers on create and again on every resume, calling reset after
 * registering and before super.onResume, and unregisters on destroy.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.util.AppManager;

public class ExActivity extends Activity {
	//adds generic android boilerplate code
	//to handle this activity based on the ApplicationManager Model
	public Handler handler;
	public TextView headerText;
	public TextView headerSubtext;
	public ImageView headerImage;
	
	@Override
    protected void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
		AppManager.INSTANCE.registerActivity(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.INSTANCE.unregisterActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when AppManager reports that it showed its exit dialog; otherwise the
		// default handling runs, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppManager.INSTANCE.showExitDialogIfHome()) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		AppManager.INSTANCE.registerActivity(this);
		AppManager.INSTANCE.reset();
		super.onResume();
	}
	
	
}
