/*
 * Shows the about screen: the current version name, an update icon when AppManager.versionState is
 * nonzero, and one or two dial rows built from the demand_tel string. Tapping the version row runs
 * VersionCheckTask. Its loadVersion calls ApiClient.checkVersion with the app key and current
 * version name, and its onResult either toasts, shows an update dialog or reroutes. The Handler
 * built in onCreate reads versionResult when a download is requested, drives the progress dialog
 * from message codes, and hands failures back to AppManager.offerUpdateAgain. onCreate builds
 * progressDialog before the handler, and every handler case uses it.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.model.VersionInfo;
import com.mirivel.util.AppManager;
import com.mirivel.util.DownloadThread;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class AboutActivity extends ExActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
	private TextView versionText;
	private ImageView newVersionIcon;
	private RelativeLayout versionLayout;
	private RelativeLayout telLayout;
	private ApiClient apiClient;
	private Context context;
	/**
	 * Holds one number, or two separated by a comma. onCreate fills it from R.string.demand_tel,
	 * and onClick dials from it.
	 */
	private String telNumber="";

	@Override
	public void onClick(View v) {
		Intent intent;
        switch (v.getId()) {
	        case R.id.img_back:
	            finish();
	            break;
	
	        case R.id.rel_version:
	            new VersionCheckTask(this).execute();
	            break;
            case R.id.rel_tel:
                // With a comma only the first part is dialed, and hyphens are stripped either way,
                // so "010-1234,020-5678" dials 0101234.
                String tel=telNumber.contains(",")?telNumber.split(",")[0].replaceAll("-", ""):
                    telNumber.replaceAll("-", "");
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);  
                break;
            case R.id.rel_tel2:
                // This row gets its listener only in onCreate's comma branch, so index 1 exists
                // here; for the example above it dials 0205678.
                tel=telNumber.split(",")[1].replaceAll("-", "");
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);  
                break;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);
	    
	    context = this;
        
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.about));
        
	    versionText = findViewById(R.id.tv_version);
	    newVersionIcon = findViewById(R.id.img_newversion);
	    versionLayout = findViewById(R.id.rel_version);
	    telLayout= findViewById(R.id.rel_tel);
        telNumber=getString(R.string.demand_tel);
        // The second row stays hidden unless the resource has a comma; in that case both labels
        // show their part with hyphens kept.
        if(telNumber.contains(",")){
            RelativeLayout tel2Layout= findViewById(R.id.rel_tel2);
            tel2Layout.setVisibility(View.VISIBLE);
            tel2Layout.setOnClickListener(this);
            TextView tel2text = findViewById(R.id.tv_tel2);
            TextView tel1text = findViewById(R.id.tv_tel);
            tel1text.setText(telNumber.split(",")[0]);
            tel2text.setText(telNumber.split(",")[1]);
        }
        
	    versionLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
	    
	    // With the max later set to 100, message 4662's arg1 goes straight into setProgress.
	    // setCancelable(false) keeps the dialog up until case 4673 or 4660 dismisses it.
	    progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("下载");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setMessage("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		progressDialog.setCancelable(false);
		
	    versionText.setText("版本 :" + AppManager.INSTANCE.getVersionName());
	    
	    // Any nonzero state shows the icon; the state is read once, at creation.
	    if(AppManager.versionState != 0){
	        newVersionIcon.setVisibility(View.VISIBLE);
	    } else {
	        newVersionIcon.setVisibility(View.GONE);
	    }
	    
	    // The no-argument Handler binds to the looper of the thread running onCreate, the main
	    // thread, so these cases can touch the dialog directly.
	    handler = new Handler() {
	        @Override
	        public final void handleMessage(Message msg) {
	            try {
	                switch (msg.what) {
	                case 4661:
	                    // An empty download URL skips both the dialog and the download.
	                    if(!versionResult.getDownloadUrl().equals("")) {
	                        progressDialog.setMax(100);
	                    	progressDialog.setProgress(0);
	    	    			progressDialog.show();
	                        
	                        // The dialog has been reset to 0 of 100 before the thread starts with
	                        // the URL and this activity.
	                        new DownloadThread(versionResult.getDownloadUrl(), AboutActivity.this).start();
	                    }
	                    break;                 
	                    
	                case 4662:
	                    int progress = msg.arg1;
	                    progressDialog.setProgress(progress);
	                    break;
	                    
	                case 4673:
	                    progressDialog.dismiss();
	                    break;
	                    
	                case 4660:
	                    progressDialog.dismiss();
	                    // On failure the dialog closes and AppManager re-offers the update with
	                    // the stored description and a retry message.
	                    AppManager.INSTANCE.offerUpdateAgain(versionResult.getDescription(), "下载失败请重试");
	                    break;
	                }
	            }
	            catch (Exception e) {
					// Any exception from a case is printed and logged instead of thrown, so
					// super.handleMessage below still runs.
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
	            super.handleMessage(msg);
	        }
	    };
	}

	/**
	 * Written by VersionCheckTask.onResult only when isSuccess() is true, and read by the handler.
	 */
	VersionInfo versionResult;
	
	/**
	 * onResult casts its argument to the VersionInfo that loadVersion builds for doInBackground.
	 */
	private final class VersionCheckTask extends ActivityTask {
	    public VersionCheckTask(Activity activity) {
            super(activity);
        }
        @Override
        public final Object doInBackground(Object[] params) {
            return loadVersion();
        }

        @Override
        public final void onResult(Object result){
        	VersionInfo versionInfo = (VersionInfo) result;
        	// loadVersion returns null when checkVersion throws, so a failed request and a reply
        	// with code -1 both give the load_fail toast.
        	if(versionInfo == null || versionInfo.code == -1) {
        		AppManager.showToast(getString(R.string.load_fail));
        		return;
        	}
        	if(versionInfo.isSuccess()) {
        		versionResult = versionInfo;
        		// The server's up-to-date flag and a version that isNewerVersion does not rank
        		// above the installed one both give the same toast. Only a newer version opens the
        		// update dialog, which gets the force flag and description.
        		if(versionInfo.isUpToDate()) {
        			AppManager.showToast("当前已是最新版本","");
        		} 
        		else if(AppManager.INSTANCE.isNewerVersion(versionInfo.getVersion())) {
        			AppManager.INSTANCE.showUpdateDialog(versionInfo.isForceUpdate(), versionInfo.getDescription());
        		} else {
        			AppManager.showToast("当前已是最新版本","");
        		}
        	} else {
                if (versionInfo.code == 29) { //需要重新登录
                    AppManager.INSTANCE.goToActivity(5,null);
                } else {
                    AppManager.showToast(versionInfo.msg);
                }
        	}
        }

        private VersionInfo loadVersion()
        {
        	VersionInfo result = null;
            // The client is created on first use and kept in the activity field for later checks.
            if (apiClient == null)
                apiClient = new ApiClient();
            
            try {
            	result = apiClient.checkVersion(
                        AppManager.app_key, 
                        AppManager.INSTANCE.getVersionName());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
	
	ProgressDialog progressDialog;
}
