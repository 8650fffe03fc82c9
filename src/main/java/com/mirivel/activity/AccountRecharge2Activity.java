/*
 * Lets the user recharge an account through a channel picked from a list read from a string-array
 * resource, and shows the fee and net amount while the amount is typed. loadChannels parses the
 * channel rows into the list. Tapping a row records selectedChannel and recomputes through
 * calculateFee, and each edit of the amount field does the same through onTextChanged. Submit
 * checks the amount against zero and the chosen channel's maximum, then starts
 * AccountRecharge2Task, which calls the recharge API off the main thread. The task then opens a
 * result screen, opens another screen, or shows a message. The amount, the selected index and the
 * progress dialog are fields shared by the listeners and the task.
 */
package com.mirivel.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.ChannelAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.ChannelItem;
import com.mirivel.model.OrderResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.BaseListview;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

public class AccountRecharge2Activity extends ExActivity implements TextWatcher {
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
    TextView channelView;
    ImageView directionImage;
    private LinearLayout feeLayout;
    private LinearLayout channelOpenLayout;
    private LinearLayout channelLayout;
    BaseListview channelList;
    private ChannelAdapter channelAdapter;
    ArrayList<ChannelItem> channels;
    /**
     * Index into channels of the chosen row. It stays -1 until a row is tapped, and while it is -1
     * calculateFee changes nothing and the submit button does nothing.
     */
    int selectedChannel = -1;

    /**
     * Splits each array entry on "|" into name, maximum amount, fee rate, integer fee cap and
     * description, in that order. Each entry therefore needs at least five fields and an integer
     * fourth field, or parsing throws and onCreate fails. A doubled %% in the description becomes
     * a single %. This runs last in onCreate, after channelList has been found, so the adapter has
     * a list to attach to.
     */
    private void loadChannels() {
        channelAdapter = new ChannelAdapter(this);
        String[] strArray = getResources().getStringArray(R.array.tds);
        channels = new ArrayList<>();
        for (String str : strArray) {
            if (str != null) {
                ChannelItem channelItem = new ChannelItem();
                String[] split = str.split("\\|");
                channelItem.setName(split[0]);
                channelItem.setMaxAmount(split[1]);
                channelItem.setFeeRate(split[2]);
                channelItem.setFeeCap(Integer.parseInt(split[3]));
                channelItem.setDescription(split[4].replaceAll("%%", "%"));
                channels.add(channelItem);
            }
        }
        channelAdapter.setData(channels);
        channelList.setAdapter(channelAdapter);
    }

    /**
     * Shows the fee and net amount for inputStr under the selected channel. Blank input or no
     * chosen channel returns with both views unchanged. A channel with a positive cap charges the
     * smaller of the percentage fee and the cap; any other channel charges the percentage fee
     * alone. Text that is not a number, such as a lone ".", or a rate that fails to parse ends in
     * the catch, which prompts and blanks both views.
     */
    public final void calculateFee(String inputStr) {
        if (inputStr == null || inputStr.trim().length() == 0) {
            return;
        }
        try {
            BigDecimal inputValue = new BigDecimal(inputStr);
            if (selectedChannel >= 0 && channels.get(selectedChannel).getFeeCap() > 0) {
                String feeStr = String.valueOf(channels.get(selectedChannel).getFeeCap());
                String feePercent = channels.get(selectedChannel).getFeeRate();
                BigDecimal fixedFee = new BigDecimal(feeStr);
                BigDecimal feePercentValue = BigDecimal.valueOf(Double.valueOf(feePercent.replace("%", "")).doubleValue());
                // Rate "0.6%" and input 1000 give 1000 × 0.6 × 0.01 = 6.00. BigDecimal.valueOf keeps
                // the rate and 0.01 as written, and setScale(2, ROUND_HALF_UP) rounds the product
                // to cents.
                BigDecimal feeCalculated = inputValue.multiply(feePercentValue.multiply(BigDecimal.valueOf(0.01))).setScale(2, BigDecimal.ROUND_HALF_UP);
                // The percentage fee is limited to the channel's fee cap
                if (feeCalculated.compareTo(fixedFee) == 0 || feeCalculated.compareTo(fixedFee) == 1) {
                    // For example, a 1% rate with a cap of 5 and input 800 gives 8.00, which is at
                    // least 5, so the fee shown is 5 and the net is 795.
                    feeView.setText(fixedFee.toString());
                    ownMoneyView.setText(inputValue.subtract(fixedFee).toString());
                } else {
                    feeView.setText(feeCalculated.toString());
                    ownMoneyView.setText(inputValue.subtract(feeCalculated).toString());
                }
                submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
            } else if (selectedChannel >= 0 && channels.get(selectedChannel).getFeeCap() <= 0) {
                String feePercent = channels.get(selectedChannel).getFeeRate();
                BigDecimal feePercentValue = BigDecimal.valueOf(Double.valueOf(feePercent.replace("%", "")).doubleValue());
                BigDecimal feeCalculated = inputValue.multiply(feePercentValue.multiply(BigDecimal.valueOf(0.01))).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal ownMoney = inputValue.subtract(feeCalculated);
                feeView.setText(feeCalculated.toString());
                ownMoneyView.setText(ownMoney.toString());
                submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AppManager.showToast("请输入金额");
            feeView.setText("");
            ownMoneyView.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Finds the views, wires the listeners and fills the channel list. The user id shown is read
     * from the user held by AppManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_recharge2);
        ((TextView) findViewById(R.id.tv_title)).setText("账户充值");
        backButton = findViewById(R.id.img_back);
        userIdView = findViewById(R.id.tvID);
        userIdView.setText(AppManager.INSTANCE.getUser().getUserId() + "");
        priceInput = findViewById(R.id.edPrice);
        submitButton = findViewById(R.id.btnSubmit);
        tipView = findViewById(R.id.tv_tip);
        feeView = findViewById(R.id.tvShouxufei);
        ownMoneyView = findViewById(R.id.tvOwnmoney);
        directionImage = findViewById(R.id.img_direction);
        channelView = findViewById(R.id.tvchannel);
        channelList = findViewById(R.id.baselists);
        // Tapping a row other than the current one clears the old row's marker, if that row is on
        // screen, and marks the tapped row.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseListview listView = (BaseListview) parent;
                if (AccountRecharge2Activity.this.selectedChannel != position) {
                    // Child views are indexed from the first visible row. A selection of 5 with
                    // row 3 first visible gives child 2. With no earlier selection the index is
                    // negative, so the reset is skipped.
                    int visiblePosition = AccountRecharge2Activity.this.selectedChannel - listView.getFirstVisiblePosition();
                    if (visiblePosition >= 0) {
                        View childAt = listView.getChildAt(visiblePosition);
                        if (childAt != null) {
                            ((ImageView) childAt.findViewById(R.id.img_channelA)).setBackgroundResource(R.drawable.btn_remember4);
                        }
                    }
                    ImageView imageView = view.findViewById(R.id.img_channelA);
                    if (imageView != null) {
                        imageView.setBackgroundResource(R.drawable.btn_remember5);
                        // The selection moves only when the tapped row has the marker image.
                        AccountRecharge2Activity.this.selectedChannel = position;
                        AccountRecharge2Activity.this.channelView.setText("通道" + AccountRecharge2Activity.this.channels.get(position).getName());
                        // Recomputes the fee for the amount already typed, under the newly chosen
                        // channel.
                        AccountRecharge2Activity.this.calculateFee(AccountRecharge2Activity.this.priceInput.getText().toString());
                    }
                }
            }
        });
        // onTextChanged runs on every edit, before the decimal filter's afterTextChanged trims
        // extra digits. The trim is itself an edit, so the fee is then worked out again from the
        // trimmed text.
        priceInput.addTextChangedListener(this);
        channelLayout = findViewById(R.id.lin_channel);
        channelOpenLayout = findViewById(R.id.lin_channelopen);
        channelOpenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each click toggles the list and flips the arrow.
                if (channelList.getVisibility() == View.VISIBLE) {
                    channelList.setVisibility(View.GONE);
                    directionImage.setImageResource(R.drawable.icon_arrow);
                } else {
                    channelList.setVisibility(View.VISIBLE);
                    directionImage.setImageResource(R.drawable.icon_arrow2);
                }
            }
        });
        tipView.setVisibility(View.GONE);
        feeLayout = findViewById(R.id.lin_SXF);
        // The fee row is hidden when this string resource parses to 2. A value that is not an
        // integer throws here.
        if (Integer.parseInt(getResources().getString(R.string.AccountRecharge2Activity_singlemoneyA_B)) == 2) {
            feeLayout.setVisibility(View.GONE);
        }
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
                    // For example, "12.345" has its point at index 2 and a length of 6, so three
                    // digits follow and everything from index 5 is deleted, leaving "12.34". With
                    // exactly two digits the delete range is empty.
                    if ((length - 1) - indexOf >= 2) {
                        editable.delete(indexOf + 2 + 1, length);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without a chosen channel the tap does nothing, not even a prompt.
                if (selectedChannel != -1) {
                    amount = priceInput.getText().toString();
                    if (amount != null && amount.length() != 0) {
                        // An amount that is not a number, such as a lone ".", gets the same prompt as
                        // calculateFee gives it.
                        try {
                            if (Double.valueOf(amount).doubleValue() == 0.0d) {
                                AppManager.showToast("金额不能是0");
                            } else if (Double.valueOf(amount) > Integer.parseInt(channels.get(selectedChannel).getMaxAmount())) {
                                AppManager.showToast(String.format(getResources().getString(R.string.accountr2), channels.get(selectedChannel).getMaxAmount() + ""));
                            } else {
                                // The task reads amount, which was set just above, and
                                // selectedChannel from the activity.
                                new AccountRecharge2Task().execute();
                            }
                        } catch (NumberFormatException exception) {
                            AppManager.showToast("请输入金额");
                        }
                    } else {
                        AppManager.showToast("请输入金额");
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AccountRecharge2Activity.this.finish();
            }
        });
        loadChannels();
    }

    @Override
    public void onTextChanged(CharSequence inputText, int start, int before, int count) {
        // Clearing the field prompts and blanks both views here, because calculateFee would return
        // without changing them.
        if (inputText.length() == 0) {
            AppManager.showToast("请输入金额");
            feeView.setText("");
            ownMoneyView.setText("");
            return;
        }
        calculateFee(inputText.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recharge that ends after the screen is gone then finds no dialog showing to dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the recharge for the amount and channel held in the activity's fields. doInBackground
     * runs off the main thread, while onPreExecute and onPostExecute run on it.
     */
    final class AccountRecharge2Task extends AsyncTask {
        private AccountRecharge2Task() {
        }

        /**
         * Creates the API client on first use and keeps it in rechargeService for later tasks.
         * Channel 0 is sent with one code and description prefix, and every other index with the
         * other pair. Both carry the user id in the description and as the last argument. A JSON
         * or API failure is printed and leaves the result null.
         */
        private OrderResult requestRecharge() {
            if (rechargeService == null) {
                rechargeService = new ApiClient();
            }
            OrderResult result = null;
            try {
                if (selectedChannel == 0) {
                    result = rechargeService.recharge(amount, "1001", "", "会员充值-" + String.valueOf(AppManager.INSTANCE.getUser().getUserId()), String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
                } else {
                    result = rechargeService.recharge(amount, "10011", "", "会员充值(可转账)-B-" + String.valueOf(AppManager.INSTANCE.getUser().getUserId()), String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
                }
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
            // A null result, which comes from a caught exception, and code -1 both show the
            // load-failure message.
            if (model == null || model.getCode() == -1) {
                AppManager.showToast(getResources().getString(R.string.load_fail), "");
            } else if (model.isSuccess()) {
                // On success the amount, the trade number and fixed type and result values are
                // passed to the screen that AppManager opens with id 24.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("pric", amount);
                bundle.putString("trade_no", model.getTradeNo());
                bundle.putInt("result", 22);
                bundle.putString("txn_type", "账户充值");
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
            // A new dialog is shown only when this screen's is not visible, and it cannot be
            // cancelled, so it stays until onPostExecute or onDestroy dismisses it.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(AccountRecharge2Activity.this, "", "请稍后");
                progressDialog.setCancelable(false);
            }
        }
    }
}
