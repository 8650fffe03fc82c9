/*
 * Confirms a member-to-member transfer that the previous screen has already turned into an order.
 * The member number, name, price and trade number arrive as intent extras and are only displayed.
 * The submit button checks that a password was typed, then runs PayTask, which sends the trade
 * number, password and current location to the pay API off the main thread. On success it sets
 * result 819, finishes the activity held in iAllActi under 75 and then itself. A result code of 29
 * calls goToActivity(5) instead.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AccountTransfePayActivity extends ExActivity implements View.OnClickListener {

    private TextView titleView, memberView, memberNameView, btnSubmit, amountView;
    private ImageView backButton;
    private ApiService api;
    String memberNo = "", memberName = "";
    int price = 0;
    String tradeNo = "";
    private EditText passwordInput;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.transfepay);
        // Without extras the fields keep their empty and zero defaults. A key missing from the
        // bundle gives null for the strings and 0 for price.
        Bundle bl = getIntent().getExtras();
        if (bl != null) {
            memberNo = bl.getString("mNo");
            memberName = bl.getString("mName");
            price = bl.getInt("price");
            tradeNo = bl.getString("trade_no");
        }
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("会员转账");
        memberView = findViewById(R.id.tv_member);
        memberNameView = findViewById(R.id.tv_name);
        amountView = findViewById(R.id.tv_transfem);
        memberView.setText(memberNo);
        memberNameView.setText(memberName);
        amountView.setText(price + "");
        passwordInput = findViewById(R.id.edPassword);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                finish();
                break;
            }

            case R.id.btnSubmit: {
                // The password is trimmed for this blank check and again when sent, so a password
                // made only of spaces is refused here.
                if (!passwordInput.getText().toString().trim().equals("")) {
                    PayTask task = new PayTask(AccountTransfePayActivity.this);
                    task.execute();
                } else {
                    AppManager.showToast("请输入密码", "");
                }
                break;
            }
        }
    }

    private final class PayTask extends ActivityTask {

        public PayTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return payMember();
        }

        private PayResult2 payMember() {
            if (api == null)
                api = new ApiClient();
            PayResult2 result = null;
            try {
                // The last argument is latitude and longitude joined by a comma, e.g. 31.2 and
                // 121.5 give "31.2,121.5". With no known location, a lone comma keeps the same
                // shape.
                if (LocationHolder.location == null) {
                    result = api.pay("PAY_MEMBER", AppManager.INSTANCE.getUser().getUserId() + "", tradeNo, passwordInput.getText().toString().trim(), ",");
                } else {
                    result = api.pay("PAY_MEMBER", AppManager.INSTANCE.getUser().getUserId() + "", tradeNo, passwordInput.getText().toString().trim(), LocationHolder.location.getLatitude() + "," + LocationHolder.location.getLongitude());
                }
            } catch (JSONException e) {
                // Both failure kinds are only logged and leave result null, which onResult shows
                // as a load failure.
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public final void onResult(Object result) {
            final PayResult2 res = (PayResult2) result;
            if (res == null || res.getCode() == -1) {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
                return;
            }
            if (res.isSuccess()) {
                AppManager.showToast("会员转账成功");
                // AccountTransferActivity reloads its balance on request code 819 whatever result
                // code comes back, so this value is not checked there.
                setResult(819, new Intent());
                Activity act = AppManager.INSTANCE.iAllActi.get(75);
                if (act != null)
                    act.finish();
                AccountTransfePayActivity.this.finish();
            } else if (res.code == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(res.getMessage(), "");
            }
        }
    }
}
