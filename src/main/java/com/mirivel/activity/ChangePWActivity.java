/*
 * Lets the user change the login password. The submit click checks the three fields locally, then
 * runs ChangePasswordTask. The task sends the user id and both passwords through the lazily
 * created ApiService and acts on the response code: it finishes on success, opens screen 5 on code
 * 29, and otherwise shows a toast.
 */
package com.mirivel.activity;

import android.app.Activity;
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

public class ChangePWActivity extends ExActivity {

    EditText oldPwEdit;
    EditText newPwEdit;
    EditText confirmPwEdit;
    private ImageView backButton;
    /**
     * Created on first use inside the task, then reused for later submissions from this screen.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pw);

        TextView titleText = this.findViewById(R.id.tv_title);
        titleText.setText("修改登录密码");

        backButton = findViewById(R.id.img_back);
        oldPwEdit = findViewById(R.id.edOldPW);
        newPwEdit = findViewById(R.id.edPW);
        confirmPwEdit = findViewById(R.id.edPW2);
        TextView submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: all three fields filled, new password at least 6
                // characters, both new entries equal, new different from old. For example, a new
                // password of "abc12" fails the length check before the match check is reached.
                if (newPwEdit.getText().toString().length() != 0 && confirmPwEdit.getText().toString().length() != 0
                        && oldPwEdit.getText().toString().length() != 0) {
                    if (newPwEdit.getText().toString().length() < 6) {
                        AppManager.INSTANCE.showToast("密码长度不符合");
                    } else if (!newPwEdit.getText().toString().equals(confirmPwEdit.getText().toString())) {
                        AppManager.INSTANCE.showToast("两次新密码不一致");
                    } else if (newPwEdit.getText().toString().equals(oldPwEdit.getText().toString())) {
                        AppManager.INSTANCE.showToast("新密码不能和原密码相同");
                    } else {
                        // Each valid click starts a new task. Repeated clicks can send more than
                        // one request.
                        new ChangePasswordTask(ChangePWActivity.this).execute();
                    }
                } else {
                    AppManager.INSTANCE.showToast("请输入完整后再修改");
                }
            }
        });
        /** 返回上一界面 **/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 修改密码的异步网络请求的内部类
     *
     */
    final class ChangePasswordTask extends ActivityTask {
        public ChangePasswordTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Passes back the response from requestChangePassword as the task result. The result
            // is null when the call threw.
            return requestChangePassword();
        }

        @Override
        public final void onResult(Object result) {
            ApiResponse response = (ApiResponse) result;
            // A null result, from a caught exception or a missing response, is handled the same as
            // code -1 and shows the load-failure text.
            if (response == null || response.code == -1) {
                AppManager.INSTANCE.showToast(ChangePWActivity.this.getString(R.string.load_fail));
            } else if (response.code == 0) {
                AppManager.INSTANCE.showToast("密码修改成功");
                ChangePWActivity.this.finish();
            } else if (response.code == 29) {
                // Code 29 opens screen 5 with no bundle and keeps this screen open. Unlike the
                // pay-password screen, no result is requested, so nothing is resubmitted
                // automatically.
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.INSTANCE.showToast(response.msg);
            }
        }

        /**
         * 提交修改登录密码请求
         *
         * @return 服务器返回结果
         */
        private ApiResponse requestChangePassword() {
            ApiResponse result = null;
            if (apiService == null) {
                apiService = new ApiClient();
            }
            try {
                // The numeric user id becomes a string by concatenation. The new password is
                // passed before the old one.
                result = apiService.changePassword(AppManager.INSTANCE.getUser().getUserId() + "", newPwEdit.getText().toString(), oldPwEdit.getText().toString());
            } catch (JSONException e) {
                // Both exception types are only printed. result stays null, and onResult reports
                // that as a load failure.
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
