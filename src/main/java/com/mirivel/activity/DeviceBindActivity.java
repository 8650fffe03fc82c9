/*
 * Runs a single BindTask as soon as the screen is created, sending the "posid" extra and
 * AppConfig.deviceType to the server. On success, the posid is set on the user as both pos id and
 * reader binding, and the same device type is copied into BankNameLookup, DeviceConfig.sdkType and
 * AppConfig.state before the screen closes itself. On failure the screen stays open and shows the
 * server's message.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;
import com.mirivel.util.DeviceConfig;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

/**
 * Binds the reader that the binding screen (27) found: registers its "posid" with the server, keeps
 * it on the user and stores the chosen reader type, which the payment screen then builds. Like the
 * screens before it, fromAct 0 goes on to screen 6.
 */
public class DeviceBindActivity extends ExActivity {

    private String posId;
    /**
     * Set to -1 when there are no extras or no fromAct. Only 0 opens the follow-on screen.
     */
    private int fromAct = -1;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.device_bind);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            posId = extras.getString("posid");
            fromAct = extras.getInt("fromAct", -1);
        }
        // The back icon is made invisible, so binding cannot be abandoned from the title bar.
        findViewById(R.id.img_back).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("设备绑定");
        ((TextView) findViewById(R.id.tv_message)).setText("正在绑定设备 " + posId);
        new BindTask(this).execute();
    }

    private final class BindTask extends ActivityTask {

        public BindTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            try {
                // A new client is made on each run. The type sent is whatever AppConfig.deviceType
                // holds at that moment, and the same field is read again on success.
                return new ApiClient().bindDevice(posId, AppConfig.deviceType);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onResult(Object result) {
            ApiResponse res = (ApiResponse) result;
            if (res == null || res.getCode() == -1) {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
            } else if (res.isSuccess()) {
                AppManager.INSTANCE.getUser().setPosId(posId);
                AppManager.INSTANCE.getUser().setReaderBinding(posId);
                new BankNameLookup(DeviceBindActivity.this).setSdk(AppConfig.deviceType);
                DeviceConfig.sdkType = AppConfig.deviceType;
                AppConfig.state = AppConfig.deviceType;
                AppManager.showToast("绑定成功", "");
                // Screen 6 opens only when this binding came with fromAct 0 and iAllActi holds no
                // screen 6, so an existing one is not opened a second time.
                if (fromAct == 0 && AppManager.INSTANCE.iAllActi.get(6) == null) {
                    AppManager.INSTANCE.goToActivity(6, null);
                }
                finish();
            } else if (res.getCode() == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                ((TextView) findViewById(R.id.tv_message)).setText(res.getMessage());
                AppManager.showToast(res.getMessage(), "");
            }
        }
    }
}
