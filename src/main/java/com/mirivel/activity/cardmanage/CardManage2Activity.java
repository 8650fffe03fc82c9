/*
 * Collects the details needed to add a bank card: the number entered twice, a bank, a province, a
 * city and a branch found by name search. Bank, province and city are each chosen on screen 47
 * under request code 274, and the reply is told apart by the runtime type of its "_binid" extra.
 * The branch search goes to screen 67 under request 819. The BankCard draft gathers number,
 * holder, branch code and name, then is passed to screen 48 under "cardinfo"; a draft handed in
 * under the same key pre-fills the fields.
 */
package com.mirivel.activity.cardmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.BankCard;
import com.mirivel.model.BankInfo;
import com.mirivel.model.BranchInfo;
import com.mirivel.model.CityInfo;
import com.mirivel.model.ProvinceInfo;
import com.mirivel.util.AppManager;

import java.io.Serializable;

public class CardManage2Activity extends ExActivity implements View.OnClickListener {

    /**
     * Created blank in onCreate so click handlers can call methods on them before any pick; a pick
     * replaces or edits them.
     */
    private BankInfo bankInfo;
    private ProvinceInfo provinceInfo;
    private CityInfo cityInfo;

    private ImageView backButton;
    private TextView titleView;
    private TextView submitButton;
    private TextView cardHolderView;// 持卡人
    private TextView cardNumberField;
    private TextView confirmCardNumberField;// 确认卡号
    private TextView cardBankView;// 开户支行
    private LinearLayout bankLayout;
    private TextView bankNameView;
    private LinearLayout provinceLayout;
    private TextView provinceNameView;
    private LinearLayout cityLayout;
    private TextView cityNameView;
    private TextView searchButton;
    private EditText branchNameField;

    private BranchInfo branchInfo;
    /**
     * The card being built; replaced by an incoming "cardinfo" draft and passed on whole when
     * submitted.
     */
    private BankCard cardDraft;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 274) {
            if (resultCode == 273) {
                // One request code serves three pickers, so the instanceof chain decides which
                // selection came back.
                Serializable serializableInfo = data.getSerializableExtra("_binid");
                if (serializableInfo != null) {
                    if (serializableInfo instanceof BankInfo) {
                        // A new bank clears the chosen branch and its label, so a branch search
                        // must be repeated for that bank.
                        branchInfo = null;
                        cardBankView.setText("");
                        bankInfo = (BankInfo) serializableInfo;
                        bankNameView.setText(bankInfo.getBankName().toString());
                    } else if (serializableInfo instanceof ProvinceInfo) {
                        provinceInfo = (ProvinceInfo) serializableInfo;
                        // Picking a province resets the current city object in place and gives it
                        // the new province code. The next city pick is sent that code, and the
                        // city label goes back to its prompt text.
                        cityInfo.setCode("");
                        cityInfo.setCity("");
                        cityInfo.setProvinceCode(provinceInfo.getProvinceCode());
                        cityNameView.setText("城市");
                        provinceNameView.setText(provinceInfo.getProvinceName().toString());
                    } else if (serializableInfo instanceof CityInfo) {
                        cityInfo = (CityInfo) serializableInfo;
                        cityNameView.setText(cityInfo.getCity());
                    }

                }
            }

        } else if (requestCode == 819) {
            if (resultCode == 273) {
                // Branch search results come back under "fenhang"; the draft takes the branch code
                // and the label shows the branch name.
                branchInfo = (BranchInfo) data.getSerializableExtra("fenhang");
                if (branchInfo != null) {
                    cardBankView.setText(branchInfo.getBranchName() + "");
                    cardDraft.setBranchCode(branchInfo.getBranchCode());
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        case R.id.btnSubmit:
            // The number must be non-blank and match the confirmation after trimming. Number and
            // holder are written into the draft before the branch check, so a failed branch check
            // still leaves them set.
            if (cardNumberField.getText().toString().trim().equals("")) {
                AppManager.showToast("请正确填写卡号", "");
            } else if (!cardNumberField.getText().toString().trim()
                    .equals(confirmCardNumberField.getText().toString().trim())) {
                AppManager.showToast("两次输入的卡号不匹配", "");
            } else {
                cardDraft.setCardNumber(cardNumberField.getText().toString().trim());// 卡号
                cardDraft.setCardHolder(AppManager.INSTANCE.getUser().getName());
                if (cardBankView.getText().toString().equals("")) {
                    AppManager.showToast("请选择开户支行", "");
                } else {
                    // The draft's bank name is taken from the branch label text.
                    cardDraft.setBankName(cardBankView.getText().toString());// 名称
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cardinfo", cardDraft);
                    AppManager.INSTANCE.goToActivity(48, bundle);
                }
            }
            break;
        case R.id.lin_bank:
            Bundle bundle = new Bundle();
            // Each picker gets the current object under "_binid", and its reply returns to
            // onActivityResult as request 274.
            bundle.putSerializable("_binid", bankInfo);
            AppManager.INSTANCE.goToActivityForResult(47, bundle,
                    274);
            break;

        case R.id.lin_sf:
            Bundle provinceBundle = new Bundle();
            provinceBundle.putSerializable("_binid", provinceInfo);
            AppManager.INSTANCE.goToActivityForResult(47, provinceBundle,
                    274);
            break;
        case R.id.lin_city:
            // Until a province is picked, the city picker is refused whenever the province name is
            // null or its code is 0.
            if (provinceInfo.getProvinceName() == null || provinceInfo.getProvinceCode() == 0) {
                AppManager.showToast("请先选择省份", "");
            } else {
                Bundle cityBundle = new Bundle();
                cityBundle.putSerializable("_binid", cityInfo);
                AppManager.INSTANCE.goToActivityForResult(47, cityBundle,
                        274);
            }
            break;
        case R.id.btn_js:
            Bundle b = new Bundle();
            // Bank id 0 counts as no bank picked. The search is sent the bank id as a string under
            // "bankname", empty city and province, and the typed name under "_name".
            if (bankInfo.getBankId() == 0) {
                AppManager.showToast("请选择银行,再检索", "");
            } else if (branchNameField.getText().toString() == null
                    || branchNameField.getText().toString().equals("")) {
                AppManager.showToast("请输入分行或支行名称,再重新检索!!!");
            } else {
                b.putString("bankname", bankInfo.getBankId() + "");// 银行主键
                b.putString("city", "");
                b.putString("province", "");
                b.putString("_name", branchNameField.getText().toString());// 分行名称
                // Request 819 routes the picked branch back to onActivityResult.
                AppManager.INSTANCE.goToActivityForResult(67, b,
                        819);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardmanage_1);

        // These objects must exist before any click, since onClick and onActivityResult call
        // methods on them without null checks.
        bankInfo = new BankInfo();
        provinceInfo = new ProvinceInfo();
        cityInfo = new CityInfo();
        cardDraft = new BankCard();

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.cardmanage));
        bankLayout = findViewById(R.id.lin_bank);
        bankLayout.setOnClickListener(this);
        bankNameView = findViewById(R.id.tv_bank);
        provinceNameView = findViewById(R.id.tv_sf);
        provinceLayout = findViewById(R.id.lin_sf);
        provinceLayout.setOnClickListener(this);
        cityLayout = findViewById(R.id.lin_city);
        cityLayout.setOnClickListener(this);

        cityNameView = findViewById(R.id.tv_city);

        searchButton = findViewById(R.id.btn_js);
        searchButton.setOnClickListener(this);
        branchNameField = findViewById(R.id.edAdrr);
        cardBankView = findViewById(R.id.tv_cardbank);
        cardHolderView = findViewById(R.id.tv_cardholder);
        cardHolderView.setText(AppManager.INSTANCE.getUser().getName());
        cardNumberField = findViewById(R.id.edPassword);
        confirmCardNumberField = findViewById(R.id.edPassword_1);

        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // A draft from the intent replaces the blank one and fills both number fields and the
        // branch label. The bank, province and city pickers still start from blank objects.
        if (bundle != null && bundle.containsKey("cardinfo")) {
            cardDraft = (BankCard) bundle.getSerializable("cardinfo");
            cardNumberField.setText(cardDraft.getCardNumber());
            confirmCardNumberField.setText(cardDraft.getCardNumber());
            cardBankView.setText(cardDraft.getBankName());
        }
    }

}
