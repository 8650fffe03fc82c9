/*
 * Shows the order's type, trade number and price, then on submit runs PayTask in the background.
 * PayTask charges the order using the typed password, the user id and the last known location, and
 * onResult routes on the reply. The password field is read again inside the task, so the value
 * sent is the one in the box when the task runs.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.PayResult2;
import com.mirivel.util.AppManager;
import com.mirivel.util.LocationHolder;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

/**
 * Pays an order from the account balance by pay password. It reads "trade_no", "pric" and
 * "txn_type" from the screen that created the order.
 */
public class AccountPayActivity extends ExActivity implements View.OnClickListener {

    /**
     * Created lazily in PayTask, so a second payment attempt reuses the same client.
     */
    private ApiService api;
    /**
     * These default to empty, so the labels stay blank when the screen opens with no extras at
     * all. When extras exist, txn_type still falls back to empty if it is missing.
     */
    String tradeNo = "", price = "", txnType = "";
    private EditText passwordInput;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.account_pay);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tradeNo = extras.getString("trade_no");
            price = extras.getString("pric");
            txnType = extras.getString("txn_type", "");
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("账户支付");
        ((TextView) findViewById(R.id.tv_txntype)).setText(txnType);
        ((TextView) findViewById(R.id.tv_tradeno)).setText(tradeNo);
        ((TextView) findViewById(R.id.tv_price)).setText("￥" + price);
        passwordInput = findViewById(R.id.edPassword);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btnSubmit:
                // The only local check is that the trimmed password is not empty. The server
                // judges the rest, and a blank entry only shows the "enter password" toast.
                if (!passwordInput.getText().toString().trim().equals("")) {
                    new PayTask(AccountPayActivity.this).execute();
                } else {
                    AppManager.showToast("请输入密码", "");
                }
                break;
        }
    }

    private final class PayTask extends ActivityTask {

        public PayTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            if (api == null)
                api = new ApiClient();
            // Location is sent as "latitude,longitude", for example "31.2,121.5". With no fix a
            // lone comma is sent, which keeps the two-field shape.
            String location = LocationHolder.location == null ? ","
                    : LocationHolder.location.getLatitude() + "," + LocationHolder.location.getLongitude();
            try {
                // The user id is made a string by appending it to "". The password is trimmed here
                // too, matching the emptiness check in onClick.
                return api.pay("PAY_MEMBER", AppManager.INSTANCE.getUser().getUserId() + "", tradeNo,
                        passwordInput.getText().toString().trim(), location);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            // Both caught exceptions fall through to null, which onResult reports the same way as
            // code -1: the load-failure toast.
            return null;
        }

        @Override
        public final void onResult(Object result) {
            PayResult2 res = (PayResult2) result;
            if (res == null || res.getCode() == -1) {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
            } else if (res.isSuccess()) {
                Bundle data = new Bundle();
                data.putString("result", "账户支付");
                data.putString("suceessdetail", "支付成功");
                // Other screens are cleared through finishActivitiesExceptHome before result
                // screen 45 opens with the pay title and the success text.
                AppManager.INSTANCE.finishActivitiesExceptHome();
                AppManager.INSTANCE.goToActivity(45, data);
            } else if (res.code == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(res.getMessage(), "");
            }
        }
    }
}
