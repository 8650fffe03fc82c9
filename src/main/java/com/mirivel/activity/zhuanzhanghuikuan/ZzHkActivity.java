/*
 * Collects a cross-bank transfer: the payee card number typed twice, a name, an ID number and an
 * amount, all held in one HkPerson that is saved locally and passed on. Sub-screens feed the form
 * through onActivityResult: a card screen opened as request 274 fills both card boxes, and a
 * saved-payee list opened as request 819 swaps in a whole HkPerson and fills card and name.
 * onClick validates in a fixed order and stops at the first failure. Only after every check passes
 * is the record saved through LocalDatabase and sent under "cardinfo" to goToActivity with code
 * 37.
 */
package com.mirivel.activity.zhuanzhanghuikuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.HkPerson;
import com.mirivel.util.AppManager;
import com.mirivel.util.IdCardValidator;

public class ZzHkActivity extends ExActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private LinearLayout scanLayout;
	private EditText cardEdit;
	private EditText cardConfirmEdit;
	private EditText nameEdit;
	private EditText amountEdit;
	private EditText idEdit;
	private CheckBox saveUserBox;
	private TextView submitView;
	private EditText telEdit;
	private TextView selectView;
	private TextView agreeView;
	private EditText outNameEdit;
	private LocalDatabase manager;
	private CardInfo2 cardInfo;
	/**
	 * Created in onCreate, then replaced outright by a saved-payee result, so values set on the
	 * old object are dropped.
	 */
	private HkPerson transferInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 274) {
			if (resultCode == 273) {
				cardInfo = (CardInfo2)data.getSerializableExtra("cardinfo");
				if (cardInfo == null) {
					return;
				}
				// A result without a card number leaves both boxes unchanged.
				if (cardInfo.getCardNumber() == null) {
					return;
				}
				cardEdit.setText(cardInfo.getCardNumber().toString());
				// Both boxes get the same number, so the match check in onClick passes.
				cardConfirmEdit.setText(cardInfo.getCardNumber().toString());
			}
		} else if (requestCode == 819) {
			if (resultCode == 273) {
				// The returned payee becomes the record edited on submit; card and name are copied
				// into the form, while the ID and amount boxes are left as they were.
				transferInfo = (HkPerson)data.getSerializableExtra("zzhk");
				cardEdit.setText(transferInfo.getCardNumber());
				cardConfirmEdit.setText(transferInfo.getCardNumber());
				nameEdit.setText(transferInfo.getName());
			}
		} else if (requestCode == 785) {
			if (resultCode == 273) {
				data.getStringExtra("_binid");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.lin_btnshuakaquhao:
			Bundle bundle = new Bundle();
			// The int extra type = 2 goes to the code-24 screen, and its answer comes back as
			// request 274.
			bundle.putInt("type", 2);
			AppManager.INSTANCE.goToActivityForResult(24, bundle, 274);
			break;
		case R.id.tv_bankname:
			AppManager.INSTANCE.goToActivityForResult(71, null, 785);
			break;
		case R.id.btnSubmit:
			// With the box unchecked, submit does nothing at all, not even a toast.
			if (this.saveUserBox.isChecked()) {
				if (this.cardEdit.getText().toString().trim().equals("")) {
					AppManager.showToast("请正确填写卡号", "");
				} else if (!this.cardEdit.getText().toString().trim().equals(this.cardConfirmEdit.getText().toString().trim())) {
					AppManager.showToast("两次输入的卡号不匹配", "");
				} else if (this.nameEdit.getText().toString().trim().equals("") || this.amountEdit.getText().toString().trim().equals("")) {
					AppManager.showToast("请完整填写信息", "");
				} else {
					// Card and name are written before the ID checks, so a later failure still
					// leaves them set on transferInfo.
					transferInfo.setCardNumber(this.cardEdit.getText().toString().trim());
					transferInfo.setName(this.nameEdit.getText().toString().trim());
					// This emptiness test uses the untrimmed length, while the validator below
					// gets the trimmed text.
					if (idEdit.getText().toString().length() == 0) {
						AppManager.showToast("请输入身份证号码");
						return;
					}
					if (!IdCardValidator.isValid(this.idEdit.getText().toString().trim())) {
						AppManager.showToast("请输入正确的身份证号码");
						return;
					}
					transferInfo.setIdNumber(this.idEdit.getText().toString().trim());
					// The accepted range is inclusive: 1 and 50000 pass, 0.5 and 50000.01 are
					// rejected, and so is an amount that is not a number, such as a lone ".".
					try {
						if (Float.valueOf(this.amountEdit.getText().toString()) < 1 || Float.valueOf(this.amountEdit.getText().toString()) > 50000) {
							AppManager.showToast("转账金额应在1到50000之间");
							return;
						}
					} catch (NumberFormatException e) {
						AppManager.showToast("转账金额应在1到50000之间");
						return;
					}
					// The same text parsed without error in the check above, so this parse
					// succeeds and lies between 1 and 50000.
					transferInfo.setAmount(Float.valueOf(this.amountEdit.getText().toString()));
					manager.saveHkPerson(transferInfo);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("cardinfo", transferInfo);
					AppManager.INSTANCE.goToActivity(37, bundle2);
				}
			}
			break;
		case R.id.cbSaveUser:
			// Only the look of the submit button changes here; the real gate is the isChecked test
			// in the submit case.
			if (this.saveUserBox.isChecked()) {
				this.submitView.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			} else {
				this.submitView.setBackgroundResource(R.color.c_a8);
			}
			break;
		case R.id.tv_agree:
			AppManager.INSTANCE.goToActivity(63, null);
			break;
		case R.id.tv_select:
			// bundle was declared in the scan case; a switch body is one scope in Java, so this
			// case can assign it afresh.
			bundle = new Bundle();
			// Passes the record being edited, when there is one, to the list opened with code 43.
			if (transferInfo != null) {
				bundle.putSerializable("zzhk", transferInfo);
			}
			AppManager.INSTANCE.goToActivityForResult(43, bundle, 819);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzhk);
		this.backView = this.findViewById(R.id.img_back);
		this.backView.setOnClickListener(this);
		this.titleView = this.findViewById(R.id.tv_title);
		this.titleView.setText(this.getResources().getString(R.string.zzhk));
		this.scanLayout = this.findViewById(R.id.lin_btnshuakaquhao);
		this.scanLayout.setOnClickListener(this);
		this.cardEdit = this.findViewById(R.id.ed_cardofnumber_1);
		this.cardConfirmEdit = this.findViewById(R.id.ed_cardofnumber_2);
		this.nameEdit = this.findViewById(R.id.ed_name);
		this.amountEdit = this.findViewById(R.id.ed_paymoney);
		this.idEdit = this.findViewById(R.id.edID);
		this.saveUserBox = this.findViewById(R.id.cbSaveUser);
		this.saveUserBox.setOnClickListener(this);
		this.submitView = this.findViewById(R.id.btnSubmit);
		this.submitView.setOnClickListener(this);
		this.telEdit = this.findViewById(R.id.ed_tel);
		this.selectView = this.findViewById(R.id.tv_select);
		this.selectView.setOnClickListener(this);
		this.agreeView = this.findViewById(R.id.tv_agree);
		this.agreeView.setOnClickListener(this);
		this.outNameEdit = findViewById(R.id.ed_outname);
		
		// Both are created once per screen; each successful submit saves through this one
		// LocalDatabase and reuses the same HkPerson.
		manager = new LocalDatabase(this);
		transferInfo = new HkPerson();
	}
}
