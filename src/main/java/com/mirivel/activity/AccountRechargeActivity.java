/*
 * Lets the user recharge an account at a single rate read from resources, and shows the fee and
 * net amount while the amount is typed. onCreate writes the single-recharge limit and the rate
 * into the detail texts and wires the listeners. onTextChanged recomputes the fee on each edit,
 * and the submit button checks the amount before AccountRechargeTask sends it to the recharge API
 * off the main thread. The task then opens a result screen, opens another screen, or shows a
 * message, and shares the amount and progress-dialog fields with the activity.
 */
package com.mirivel.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppManager;

import java.math.BigDecimal;

import org.json.JSONException;

public class AccountRechargeActivity extends ExActivity implements TextWatcher {
    private ProgressDialog progressDialog;
    private ImageView backButton;
    private TextView userIdView;
    EditText priceInput;
    private TextView submitButton;
    private ApiService rechargeService;
    String amount;
    private TextView tipView;
    private TextView feeView;
    private TextView ownMoneyView;
    /**
     * Rate text such as "0.5%". It is read in onCreate, and its percent sign is stripped before
     * each parse in onTextChanged.
     */
    private String prorate;
    private TextView detailView;
    private TextView rateView;

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_recharge);
        ((TextView) findViewById(R.id.tv_title)).setText("账户充值");
        backButton = findViewById(R.id.img_back);
        userIdView = findViewById(R.id.tvID);
        userIdView.setText(AppManager.INSTANCE.getUser().getUserId() + "");
        priceInput = findViewById(R.id.edPrice);
        submitButton = findViewById(R.id.btnSubmit);
        tipView = findViewById(R.id.tv_tip);
        feeView = findViewById(R.id.tvShouxufei);
        ownMoneyView = findViewById(R.id.tvOwnmoney);
        priceInput.addTextChangedListener(this);
        // The tip is shown only when AppManager's short weekday name equals one of the three
        // listed values.
        if (AppManager.INSTANCE.getWeekdayShort().equals("五") || AppManager.INSTANCE.getWeekdayShort().equals("六") || AppManager.INSTANCE.getWeekdayShort().equals("日")) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        detailView = findViewById(R.id.tv_detail_2);
        rateView = findViewById(R.id.tv_detail_4);
        // Both detail lines are built by filling resource values into format strings: the limit
        // into accountr2 and the rate into accountr4.
        detailView.setText(String.format(getResources().getString(R.string.accountr2), getResources().getString(R.string.singlemoney)));
        prorate = getResources().getString(R.string.prorate);
        rateView.setText(String.format(getResources().getString(R.string.accountr4), prorate));
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps at most two digits after the decimal point
            @Override
            public final void afterTextChanged(Editable editable) {
                if (editable.toString().contains(".")) {
                    int indexOf = editable.toString().indexOf(".");
                    int length = editable.toString().length();
                    // For example, "3.789" has its point at index 1 and a length of 5, so three
                    // digits follow and the characters from index 4 on are deleted, leaving
                    // "3.78".
                    if ((length - 1) - indexOf >= 2) {
                        editable.delete(indexOf + 2 + 1, length);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                amount = priceInput.getText().toString();
                if (amount != null && amount.length() != 0) {
                    // An amount that is not a number, such as a lone ".", gets the same prompt as
                    // onTextChanged gives it.
                    try {
                        if (Double.valueOf(amount).doubleValue() == 0.0d) {
                            AppManager.showToast("金额不能是0");
                        } else if (Double.valueOf(amount) > Integer.parseInt(getResources().getString(R.string.singlemoney)) * 10000) {
                            AppManager.showToast(String.format(getResources().getString(R.string.accountr2), getResources().getString(R.string.singlemoney)));
                        } else {
                            new AccountRechargeTask().execute();
                        }
                    } catch (NumberFormatException exception) {
                        AppManager.showToast("请输入金额");
                    }
                } else {
                    AppManager.showToast("请输入金额");
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AccountRechargeActivity.this.finish();
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence inputText, int start, int before, int count) {
        // An emptied field prompts and blanks both results instead of parsing.
        if (inputText.length() == 0) {
            AppManager.showToast("请输入金额");
            feeView.setText("");
            ownMoneyView.setText("");
            return;
        }
        try {
            // Text that is not a number, such as a lone ".", or a rate that fails to parse lands
            // in the catch, which prompts and blanks both views.
            BigDecimal inputValue = new BigDecimal(inputText.toString());
            BigDecimal rateValue = BigDecimal.valueOf(Double.valueOf(prorate.replace("%", "")).doubleValue());
            // Rate "0.5%" and input 200 give 200 × 0.5 × 0.01 = 1.00, so the net is 199.00. The
            // product is rounded half up to two places.
            BigDecimal feeResult = inputValue.multiply(rateValue.multiply(BigDecimal.valueOf(0.01))).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal ownMoneyResult = inputValue.subtract(feeResult);
            // Both results get a leading yen sign, so the fee shows as "￥1.00".
            feeView.setText("￥" + feeResult.toString());
            ownMoneyView.setText("￥" + ownMoneyResult.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
            AppManager.showToast("请输入金额");
            feeView.setText("");
            ownMoneyView.setText("");
        }
    }

    final class AccountRechargeTask extends AsyncTask {
        private AccountRechargeTask() {
        }

        /**
         * Creates the client on first use and keeps it. Every call sends the same code and
         * description prefix, with the user id in the description and as the last argument. A JSON
         * or API failure is printed and leaves the result null.
         */
        private OrderResult requestRecharge() {
            if (rechargeService == null) {
                rechargeService = new ApiClient();
            }
            OrderResult result = null;
            try {
                result = rechargeService.recharge(amount, "1001", "", "会员充值-" + String.valueOf(AppManager.INSTANCE.getUser().getUserId()), String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return requestRecharge();
        }

        @Override
        protected final void onPostExecute(Object result) {
            OrderResult model = (OrderResult) result;
            super.onPostExecute(model);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result, from a caught exception, and code -1 both show the load-failure
            // message.
            if (model == null || model.getCode() == -1) {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
            } else if (model.isSuccess()) {
                // On success the amount, the trade number and fixed type and result values go to
                // the screen that AppManager opens with id 24.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("pric", amount);
                bundle.putString("trade_no", model.getTradeNo());
                bundle.putString("txn_type", "账户充值");
                bundle.putInt("result", 22);
                AppManager.INSTANCE.goToActivity(24, bundle);
            } else if (model.getCode() == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(model.getMessage(), "");
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The screen's dialog is shown only when it is not visible already, and cannot be
            // cancelled.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(AccountRechargeActivity.this, "", "请稍后");
                progressDialog.setCancelable(false);
            }
        }
    }
}
