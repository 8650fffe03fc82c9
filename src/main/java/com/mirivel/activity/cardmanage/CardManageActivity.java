/*
 * First step of adding a card: the user types the card number twice, and the bank name for that
 * number is looked up as they type. Each edit to either field re-checks the pair. When the trimmed
 * values match, a BankNameQueryTask runs the lookup off the main thread and shows the returned
 * name in cardBankView; otherwise the label is cleared. Next requires matching numbers and a
 * non-empty bank name, then passes the BankCard draft with number, bank name and holder to screen
 * 48 under "cardinfo".
 */
package com.mirivel.activity.cardmanage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.BankCard;
import com.mirivel.model.BankCardItem;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;

import java.util.ArrayList;

public class CardManageActivity extends ExActivity implements TextWatcher, View.OnClickListener {

    private ArrayList<BankCardItem> bankCardItems;

    /**
     * Replaced by an incoming "cardinfo" draft in onCreate, so later edits go into that object.
     */
    private BankCard cardDraft;

    private ImageView backButton;
    private TextView cardHolderView;// 持卡人
    private TextView cardNumberField;// 卡号
    private TextView confirmCardNumberField;// 确认卡号
    private TextView cardBankView;// 开户银行
    private TextView titleView;
    private LinearLayout bankSelectLayout;
    private TextView bankNameView;
    private LinearLayout nextLayout;

    private Context context;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.lin_next:
                if (cardNumberField.getText().toString().trim().equals("")) {
                    AppManager.showToast("请正确填写卡号", "");
                } else if (!cardNumberField.getText().toString().trim()
                        .equals(confirmCardNumberField.getText().toString().trim())) {
                    AppManager.showToast("两次输入的卡号不匹配", "");
                } else {
                    cardDraft.setCardNumber(cardNumberField.getText().toString().trim());// 卡号
                    String b = cardBankView.getText().toString().trim();
                    // An empty bank label means the lookup found nothing, which is reported as an
                    // unsupported card.
                    if (b != null && b.length() > 0 && !b.trim().equals("")) {
                        cardDraft.setBankName(b);
                        cardDraft.setCardHolder(AppManager.INSTANCE.getUser().getName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cardinfo", cardDraft);
                        AppManager.INSTANCE.goToActivity(48, bundle);
                    } else {
                        AppManager.showToast("目前不支持此银行卡,请更换银行卡", "");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardmanage);

        context = this;

        cardDraft = new BankCard();

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.cardmanage));

        bankSelectLayout = findViewById(R.id.lin_selectbank);
        bankSelectLayout.setOnClickListener(this);
        bankNameView = findViewById(R.id.tv_bankname);

        nextLayout = findViewById(R.id.lin_next);
        nextLayout.setOnClickListener(this);

        cardNumberField = findViewById(R.id.edPassword);
        confirmCardNumberField = findViewById(R.id.edPassword_1);

        cardHolderView = findViewById(R.id.tv_cardholder);

        cardBankView = findViewById(R.id.tv_cardbank);

        // Both fields are watched. A lookup runs on each change to either while both fields match.
        cardNumberField.addTextChangedListener(this);
        confirmCardNumberField.addTextChangedListener(this);

        cardHolderView.setText(AppManager.INSTANCE.getUser().getName());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("cardinfo")) {
            // Setting the first field fires the watcher while the fields differ, which clears the
            // label. Setting the second makes them match, so a lookup fills the bank name without
            // user input.
            cardDraft = (BankCard) bundle.getSerializable("cardinfo");
            cardNumberField.setText(cardDraft.getCardNumber());
            confirmCardNumberField.setText(cardDraft.getCardNumber());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bankCardItems != null) {
            bankCardItems.clear();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads both fields rather than s, since one callback serves both. For example, number
        // 6222 with confirmation 622 clears the label, and typing the final 2 into the
        // confirmation starts a lookup.
        if (cardNumberField.getText().toString().trim().equals("")) {
            cardBankView.setText("");
        } else if (cardNumberField.getText().toString().trim()
                .equals(confirmCardNumberField.getText().toString().trim())) {
            new BankNameQueryTask().execute(new String[]{cardNumberField.getText().toString()});
        } else {
            cardBankView.setText("");
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private final class BankNameQueryTask extends AsyncTask {
        @Override
        protected final void onPostExecute(Object result) {
            String bankName = (String) result;
            super.onPostExecute(bankName);
            // Runs on the main thread. A null name leaves the label empty, so Next then reports an
            // unsupported card.
            cardBankView.setText(bankName);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            String[] numbers = (String[]) params;
            // The lookup gets the untrimmed first-field text, and each matching edit starts its
            // own task.
            String bankName = AppManager.INSTANCE.openDatabase(new BankNameLookup(getApplicationContext())).lookupBankName(numbers[0]);
            return bankName;
        }
    }
}
