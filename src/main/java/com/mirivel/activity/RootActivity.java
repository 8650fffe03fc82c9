/*
 * Start-up screen: it fills AppManager with the screen size, a hashed device id and the stored
 * user, starts location, and asks the server for the latest app version. Based on the answer it
 * either runs SplashTask, which opens the database, waits two seconds and opens screen 5, or shows
 * an update dialog. A tap on the root layout opens screen 5 early and sets skipped, so SplashTask
 * does not open it again. The Handler drives the download: message 4661 starts DownloadThread,
 * 4662 carries the progress, and 4660 and 4673 close the progress dialog.
 */
package com.mirivel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.User;
import com.mirivel.model.VersionInfo;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;
import com.mirivel.util.DownloadThread;
import com.mirivel.util.LocationHolder;

import org.json.JSONException;

public class RootActivity extends ExActivity {

    /**
     * Horizontal progress dialog for the update download, with a max of 100; message 4661 shows it
     * and 4662 moves it.
     */
    ProgressDialog m_pBar;

    private Context context;

    private ApiClient api;

    /**
     * Its prefs store the last optional version offered, and it receives the sdk value in
     * single-sdk mode.
     */
    private BankNameLookup prefsHolder;

    private RelativeLayout rootLayout;

    boolean skipped = false;

    /**
     * Set only when the version check succeeds; handler cases 4661 and 4660 read it.
     */
    VersionInfo versionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root);
        context = this;
        // Boolean.valueOf gives true only for the text "true" in any letter case; any other
        // resource value turns single-sdk mode off.
        AppConfig.singleSdk = Boolean.valueOf(getResources().getString(R.string.singlesdk));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppManager.widthPixels = dm.widthPixels;
        AppManager.heightPixels = dm.heightPixels;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        String imei = telephonyManager.getDeviceId();

        String imsi = telephonyManager.getSubscriberId();

        String android_id = Settings.System.getString(this.getContentResolver(), "android_id");

        // Prefers IMEI, then IMSI, then Android ID, each only if it is non-blank after trimming;
        // if none qualifies, DUID keeps whatever value it already had.
        if (imei != null && !"".equals(imei.trim())) {

            AppManager.DUID = imei;
        } else if (imsi != null && !"".equals(imsi.trim())) {
            AppManager.DUID = imsi;
        } else if (android_id != null && !"".equals(android_id.trim())) {
            AppManager.DUID = android_id;
        }
        try {
            // Replaces the chosen id with the MD5 hex digest of its UTF-8 bytes; if DUID is still
            // null, getBytes throws and the catch leaves it unchanged.
            AppManager.DUID = AppManager.md5Hex(AppManager.DUID.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefsHolder = new BankNameLookup(this);

        LocalDatabase localDatabase = new LocalDatabase(RootActivity.this);
        User user = localDatabase.getUser();

        AppManager.INSTANCE.setUser(user);
        if (AppConfig.singleSdk) {
            prefsHolder.setSdk(Integer.parseInt(RootActivity.this.getString(R.string.sdk)));
        }

        new LocalDatabase(RootActivity.this).saveUser(AppManager.INSTANCE.getUser());

        // Started before handler is assigned. AsyncTask delivers onPostExecute on the main thread,
        // so no result can be handled before onCreate returns.
        new VersionCheckTask().execute();

        rootLayout = findViewById(R.id.linearLayout);
        m_pBar = new ProgressDialog(this);
        m_pBar.setTitle("下载");
        m_pBar.setIcon(android.R.drawable.ic_dialog_info);
        m_pBar.setMessage("正在下载");
        // 设置为水平进度条
        m_pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pBar.setCancelable(false); // 设置是否可以通过点击Back键取消
        rootLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps work until SplashTask makes the layout unclickable.
                skipped = true;
                Bundle bundle = new Bundle();
                bundle.putInt("fromAct", 0);
                AppManager.INSTANCE.goToActivity(5, bundle);
            }

        });

        handler = new Handler() {

            @Override
            public void handleMessage(final android.os.Message msg) {

                try {
                    switch (msg.what) {

                        case 4663: {
                            Bundle bundle = new Bundle();
                            bundle.putInt("fromAct", 0);
                            AppManager.INSTANCE.goToActivity(5, bundle);
                            break;
                        }

                        // start downloading the update
                        case 4661: {

                            // A null or empty URL skips the download and leaves the dialog hidden.
                            if (versionInfo.getDownloadUrl() != null && !versionInfo.getDownloadUrl().equals("")) {
                                m_pBar.setMax(100);
                                m_pBar.setProgress(0);
                                m_pBar.show();
                                DownloadThread downThread = new DownloadThread(versionInfo.getDownloadUrl(), RootActivity.this);

                                downThread.start();
                            }
                            break;
                        }

                        // download progress in arg1
                        case 4662:
                            // arg1 is read as a percentage of the max of 100 that case 4661 set.
                            int rate = msg.arg1;

                            m_pBar.setProgress(rate);

                            break;
                        // download failed
                        case 4660:
                            m_pBar.dismiss();
                            // Shows the update dialog again with the same force flag so the
                            // download can be retried.
                            AppManager.INSTANCE.showUpdateDialog(versionInfo.isForceUpdate(),
                                    "下载失败请重试");
                            break;
                        case 4673:
                            m_pBar.dismiss();
                            break;
                    }
                } catch (Exception e) {
                    // Any exception, such as versionInfo being null when 4661 or 4660 arrives, is
                    // only logged, and the message still goes on to super.handleMessage.
                    e.printStackTrace();
                    Log.e("error.Root", e.toString());
                }
                super.handleMessage(msg);
            }
        };

        LocationHolder locationUtil = LocationHolder.getInstance();

        // A failure to start location is only logged, so start-up goes on.
        try {
            locationUtil.startLocation();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("locationUtil-ERR", "##@##" + e.toString());
        }

    }

    private final class SplashTask extends AsyncTask<Void, Void, Void> {

        private SplashTask() {

        }

        protected Void doInBackground(Void... params) {

            // Opens the database off the main thread; the 2 s sleep after it sets a minimum time
            // on the splash screen.
            AppManager.INSTANCE.openDatabase(prefsHolder);

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Later taps do nothing, so screen 5 can't be opened a second time; skipped covers
            // taps that came earlier.
            rootLayout.setClickable(false);
            if (!skipped) {
                Bundle bundle = new Bundle();
                bundle.putInt("fromAct", 0);
                AppManager.INSTANCE.goToActivity(5, bundle);
            }
        }

    }

    private final class VersionCheckTask extends AsyncTask<Void, Void, VersionInfo> {

        protected VersionInfo doInBackground(Void... params) {

            return fetchVersion();
        }

        @Override
        protected void onPostExecute(final VersionInfo resquestResultModel) {

            super.onPostExecute(resquestResultModel);

            // A failed check does not hold up start-up: it goes straight to SplashTask.
            if (resquestResultModel == null
                    || resquestResultModel.code == -1) {
                new SplashTask().execute();

            } else {

                if (resquestResultModel.isSuccess()) {

                    versionInfo = resquestResultModel;
                    // Up to date: versionState 0 and a normal start.
                    if (resquestResultModel.isUpToDate()) {
                        AppManager.versionState = 0;
                        new SplashTask().execute();
                    } else {

                        if (AppManager.INSTANCE.isNewerVersion(
                                resquestResultModel.getVersion())) {

                            // Forced update: versionState 2 and a dialog but no SplashTask, so
                            // screen 5 opens only through a tap on the root layout or message
                            // 4663.
                            if (resquestResultModel.isForceUpdate()) {
                                AppManager.versionState = 2;
                                AppManager.INSTANCE
                                        .showUpdateDialog(
                                                resquestResultModel.isForceUpdate(),
                                                resquestResultModel.getDescription());

                            } else {

                                // An optional update is offered once per version. Example: server
                                // version V with "" stored gives state 1, stores V and shows the
                                // dialog; the next launch finds V stored, sets state 3 and starts
                                // normally.
                                if (prefsHolder.prefs.getString("version", "")
                                        .equals(resquestResultModel.getVersion())) {

                                    AppManager.versionState = 3;
                                    new SplashTask().execute();
                                } else {
                                    AppManager.versionState = 1;

                                    // commit writes at once, so the stored version is in place
                                    // before the dialog appears.
                                    prefsHolder.prefs.edit()
                                            .putString("version",
                                                    resquestResultModel.getVersion())
                                            .commit();
                                    AppManager.INSTANCE
                                            .showUpdateDialog(
                                                    resquestResultModel.isForceUpdate(),
                                                    resquestResultModel.getDescription());
                                }
                            }

                        } else {
                            // Not up to date, but the server version is not newer than the
                            // installed one: normal start.
                            new SplashTask().execute();
                        }
                    }

                } else {

                    // Every unsuccessful response ends in SplashTask, whether its code is 29 or
                    // not.
                    if (resquestResultModel.code == 29) {
                        new SplashTask().execute();
                    } else {
                        new SplashTask().execute();
                    }
                }
            }

        }

        private VersionInfo fetchVersion() {
            VersionInfo resquestResultModel = null;
            // Created on first use.
            if (api == null)
                api = new ApiClient();
            try {
                // Sends the app key and the installed version name. A JSONException or
                // ApiException gives null, which onPostExecute treats as a failed check.
                resquestResultModel = api.checkVersion(AppManager.app_key,
                        AppManager.INSTANCE.getVersionName());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }

            return resquestResultModel;

        }

    }
}
