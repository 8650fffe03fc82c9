/*
 * Lets the user send money to another member in three steps. The user's balance is fetched on
 * open, the typed member number is checked against the server to show a masked name, and the next
 * button creates an order and passes it on through goToActivityForResult(76) with request code
 * 819. Each step is an ActivityTask whose background call goes through one lazily created
 * ApiService kept in a field; its onResult makes the screen changes. The looked-up AccountInfo is
 * stored in member and later supplies the payee number for the order. Code 29 from a balance or
 * lookup request calls goToActivityForResult(5) with request code 2336, and the balance is
 * reloaded when that call or the payment call returns.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class AccountTransferActivity extends ExActivity implements View.OnClickListener {

    private TextView titleView, memberNameView, nextButton, balanceView;
    private ImageView backButton;
    private EditText memberInput, memberConfirmInput, amountInput;
    private CheckBox saveUserBox;
    private LinearLayout scanButton;
    private ApiService api;
    /**
     * Filled only by a successful balance load. While it stays 0, every amount of at least 10 is
     * over it and is refused in onClick.
     */
    private double balance = 0;
    /**
     * Set by a successful member lookup and read by TransferTask; a later lookup replaces it.
     */
    private AccountInfo member;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.accounttransfer);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("会员转账");
        memberInput = findViewById(R.id.ed_member1);
        memberConfirmInput = findViewById(R.id.ed_member2);
        scanButton = findViewById(R.id.lin_btnshuakaquhao);
        memberNameView = findViewById(R.id.tv_memberName);
        amountInput = findViewById(R.id.ed_paymoney);
        balanceView = findViewById(R.id.blanceMo);
        saveUserBox = findViewById(R.id.cbSaveUser);
        nextButton = findViewById(R.id.lin_next);
        scanButton.setOnClickListener(this);
        saveUserBox.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        BalanceLoadTask balanceTask = new BalanceLoadTask(AccountTransferActivity.this);
        balanceTask.execute();
    }

    private final class BalanceLoadTask extends ActivityTask {

        public BalanceLoadTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return fetchBalance();
        }

        /**
         * Runs on the background thread. A JSON or API failure is logged and yields null, which
         * onResult reports as a load failure.
         */
        private AccountInfo fetchBalance() {
            if (api == null)
                api = new ApiClient();
            AccountInfo info = null;
            try {
                info = api.queryBalance(AppManager.INSTANCE.getUser().getUserId() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        public final void onResult(Object result) {
            final AccountInfo member = (AccountInfo) result;
            if (member == null || member.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
                return;
            }
            if (member.code == 0) {
                // The balance string is parsed as a double for the amount check, while the view
                // shows the string as the server sent it.
                balance = Double.valueOf(member.getBalance());
                balanceView.setText("￥" + member.getBalance());
            } else if (member.code == 29) {
                AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
            } else {
                AppManager.showToast(member.msg);
            }
        }
    }

    private final class MemberLookupTask extends ActivityTask {

        public MemberLookupTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return lookupMember();
        }

        private AccountInfo lookupMember() {
            if (api == null)
                api = new ApiClient();
            AccountInfo info = null;
            try {
                // The lookup uses the confirmation field; onClick has already required it to match
                // the first field, ignoring case.
                info = api.queryMember(memberConfirmInput.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        public final void onResult(Object result) {
            final AccountInfo member = (AccountInfo) result;
            if (member == null || member.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
                return;
            }
            if (member.code == 0) {
                memberNameView.setText(AppManager.maskName(member.getName()));
                // The number stored with the member is taken from the confirmation field as typed,
                // not from the response.
                AccountTransferActivity.this.member = member;
                AccountTransferActivity.this.member.setMemberNo(memberConfirmInput.getText().toString().trim());
            } else if (member.code == 29) {
                AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
            } else {
                AppManager.showToast(member.msg);
            }
        }
    }

    private final class TransferTask extends ActivityTask {

        public TransferTask(Activity activity) {
            super(activity);
        }

        @Override
        public final Object doInBackground(Object... params) {
            return transfer();
        }

        private OrderResult transfer() {
            if (api == null)
                api = new ApiClient();
            OrderResult result = null;
            try {
                // The order subject is the fixed prefix followed by the payee number. The payee
                // number is also passed as the last argument, beside the amount text and the fixed
                // code "1003".
                String subject = "会员转账-" + member.getMemberNo();
                member.getAccountId();
                result = api.createOrder(amountInput.getText().toString(), "1003", "", subject, member.getMemberNo());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public final void onResult(Object result) {
            final OrderResult res = (OrderResult) result;
            if (res == null) {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
                return;
            }

            if (res.isOrderCreated()) {
                // These keys are the ones AccountTransfePayActivity reads in onCreate. Price goes
                // as an int parsed from the amount field, and the name is the masked text shown on
                // screen.
                Bundle bl = new Bundle();
                bl.putString("mNo", member.getMemberNo());
                bl.putString("mName", memberNameView.getText().toString());
                bl.putInt("price", Integer.valueOf(amountInput.getText().toString()));
                bl.putString("trade_no", res.getTradeNo());
                AppManager.INSTANCE.goToActivityForResult(76, bl, 819);
            } else if (res.getCode() == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(res.getMessage(), "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                finish();
                break;
            }

            case R.id.lin_btnshuakaquhao: {
                // The confirmation must be non-blank, and both trimmed numbers must be equal
                // ignoring case. For example, " ab12" and "AB12" pass, while "ab12" and "ab13"
                // give the toast.
                if (!memberConfirmInput.getText().toString().trim().equals("") && memberInput.getText().toString().trim().equalsIgnoreCase(memberConfirmInput.getText().toString().trim())) {
                    MemberLookupTask task = new MemberLookupTask(AccountTransferActivity.this);
                    task.execute();
                } else {
                    AppManager.showToast("请正确填写会员号!!!");
                }
                break;
            }

            case R.id.lin_next: {
                // A non-empty name view stands for a successful lookup, so it is checked before
                // the amount.
                if (memberNameView.getText().toString().length() > 0) {
                    if (amountInput.getText().toString().length() > 0) {
                        int amount = Integer.valueOf(amountInput.getText().toString());
                        // Checks run in order: an amount below 10 is refused first, then anything
                        // above the loaded balance. With a balance of 50.0, an amount of 9 gets
                        // zzje2, 60 gets zzje4, and 50 starts the transfer.
                        if (amount < 10) {
                            AppManager.showToast(getString(R.string.zzje2));
                        } else if (amount > balance) {
                            AppManager.showToast(getString(R.string.zzje4));
                        } else {
                            TransferTask task = new TransferTask(AccountTransferActivity.this);
                            task.execute();
                        }
                    } else {
                        AppManager.showToast(getString(R.string.zzje1));
                    }
                } else {
                    AppManager.showToast(getString(R.string.zzje3));
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request 2336 the balance is reloaded only when result code 2320 comes back. After
        // the payment call it is reloaded for any result, including when the user backs out.
        if (requestCode == 2336) {
            if (resultCode == 2320) {
                new BalanceLoadTask(AccountTransferActivity.this).execute();
            }
        } else if (requestCode == 819) {
            new BalanceLoadTask(AccountTransferActivity.this).execute();
        }
    }
}
