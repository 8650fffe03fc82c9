/*
 * Lets the user change the payment password, using the same field checks and task flow as the
 * login-password screen. The difference is in the response handling: code 29 opens screen 5 for a
 * result with request code 2336. When that screen comes back with result code 2320,
 * onActivityResult submits the change again with the current field values.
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
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class ChangeZFPWActivity extends ExActivity {

    EditText oldPwEdit;
    EditText newPwEdit;
    EditText confirmPwEdit;
    private ImageView backButton;
    /**
     * Created on first use by the task and kept for later resubmissions.
     */
    private ApiService apiService;

    /**
     * 从请求码 2336 的页面以结果码 2320 返回后重新提交修改
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Resubmits only when both codes match. The resubmission skips the click validation and
        // sends whatever the fields hold now.
        if (requestCode == 2336 && resultCode == 2320) {
            new ChangePayPasswordTask(this).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pw);

        TextView titleText = this.findViewById(R.id.tv_title);
        titleText.setText("修改支付密码");

        backButton = findViewById(R.id.img_back);
        oldPwEdit = findViewById(R.id.edOldPW);
        newPwEdit = findViewById(R.id.edPW);
        confirmPwEdit = findViewById(R.id.edPW2);
        TextView submitButton = findViewById(R.id.btnSubmit);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks is the same as on the login screen: filled, length at least
                // 6, new entries equal, new different from old.
                if (newPwEdit.getText().toString().length() != 0 && confirmPwEdit.getText().toString().length() != 0
                        && oldPwEdit.getText().toString().length() != 0) {
                    if (newPwEdit.getText().toString().length() < 6) {
                        AppManager.INSTANCE.showToast("密码长度不符合");
                    } else if (!newPwEdit.getText().toString().equals(confirmPwEdit.getText().toString())) {
                        AppManager.INSTANCE.showToast("两次新密码不一致");
                    } else if (newPwEdit.getText().toString().equals(oldPwEdit.getText().toString())) {
                        AppManager.INSTANCE.showToast("新密码不能和原密码相同");
                    } else {
                        new ChangePayPasswordTask(ChangeZFPWActivity.this).execute();
                    }
                } else {
                    AppManager.INSTANCE.showToast("请输入完整后再修改");
                }
            }
        });
    }

    final class ChangePayPasswordTask extends ActivityTask {
        public ChangePayPasswordTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Passes back the ApiResponse, or null when the request threw.
            return requestChangePayPassword();
        }

        @Override
        public final void onResult(Object result) {
            ApiResponse response = (ApiResponse) result;
            // A null or -1 result shows the generic load-failure text. The other codes are handled
            // below.
            if (response == null || response.code == -1) {
                AppManager.INSTANCE.showToast(ChangeZFPWActivity.this.getString(R.string.load_fail));
            } else if (response.code == 0) {
                AppManager.INSTANCE.showToast("密码修改成功");
                ChangeZFPWActivity.this.finish();
            } else if (response.code == 29) {
                // Requests a result with code 2336 and an empty bundle. onActivityResult then
                // resubmits this change if the result code is 2320.
                AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
            } else {
                AppManager.INSTANCE.showToast(response.msg);
            }
        }

        /**
         * 提交修改支付密码请求
         *
         * @return 服务器返回结果
         */
        private ApiResponse requestChangePayPassword() {
            ApiResponse result = null;
            if (apiService == null) {
                apiService = new ApiClient();
            }
            try {
                // Sends the user id as a string, then the new and old payment passwords. Both come
                // from the fields when the task runs.
                result = apiService.changePayPassword(AppManager.INSTANCE.getUser().getUserId() + "", newPwEdit.getText().toString(), oldPwEdit.getText().toString());
            } catch (JSONException e) {
                // Caught exceptions leave result null, which onResult reports as a load failure.
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
