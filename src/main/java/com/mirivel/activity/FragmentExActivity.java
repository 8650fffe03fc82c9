/*
 * Base FragmentActivity that keeps AppManager's activity registry up to date: it registers itself
 * on create and on every resume (calling AppManager.reset() there too), unregisters on destroy,
 * and lets AppManager consume the back key.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.mirivel.util.AppManager;

public class FragmentExActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	AppManager.INSTANCE.registerActivity(this);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	AppManager.INSTANCE.unregisterActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
              // If showExitDialogIfHome returns true the back press is consumed; otherwise it
              // falls through to the normal handling.
              if (AppManager.INSTANCE.showExitDialogIfHome())
              {
                return true;
              }
            default : break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	AppManager.INSTANCE.registerActivity(this);
    	AppManager.reset();
    }
    
    
    
}
