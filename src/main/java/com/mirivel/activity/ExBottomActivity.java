/*
 * Keeps AppManager's activity registry in step with the lifecycle and routes the back key through
 * it, as ExActivity does but without its header fields, and also sets up the bottom bar on each
 * resume. Here super.onResume runs first, then register, setupBottomBar and reset, in that order.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mirivel.util.AppManager;

//adds generic android boilerplate code
//to handle this activity based on the ApplicationManager Model

public class ExBottomActivity extends Activity {
	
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
		super.onResume();
		AppManager.INSTANCE.registerActivity(this);
		AppManager.INSTANCE.setupBottomBar();
		AppManager.INSTANCE.reset();
		
	}
}
