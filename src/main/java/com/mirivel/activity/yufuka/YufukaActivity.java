/*
 * Collects a top-up order from a form and passes it on for confirmation. onCreate wires the back
 * image, the next bar, the terms link and the agreement checkbox to one shared onClick handler,
 * and creates a single CardInfo that lives as long as the screen. On next, onClick requires the
 * checkbox, then checks the fields in a fixed order and stops at the first failure with a toast.
 * Only when every check passes does it fill the CardInfo and hand it, serialized under "cardinfo",
 * to AppManager.goToActivity with code 69.
 */
package com.mirivel.activity.yufuka;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.CardInfo;
import com.mirivel.util.AppManager;

import java.math.BigDecimal;

public class YufukaActivity extends ExActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private LinearLayout nextLayout;
	private EditText amountEdit;
	private EditText nameEdit;
	private EditText addressEdit;
	private EditText telEdit;
	private TextView agreeView;
	private CheckBox saveUserBox;
	private CardInfo cardInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.lin_next:
			// An unchecked agreement blocks the whole submit path; the else branch below only
			// shows a toast.
			if (this.saveUserBox.isChecked()) {
				// Fields are checked after trimming, so input made only of spaces counts as empty.
				if (amountEdit.getText().toString().trim().length() == 0 || nameEdit.getText().toString().trim().length() == 0 || 
						addressEdit.getText().toString().trim().length() == 0 || telEdit.getText().toString().trim().length() == 0) {
					AppManager.showToast("请正确填写未填项", "");
					return;
				}
				// The accepted range is inclusive at both ends: 5 and 500 pass, 4 and 501 are
				// rejected, and so is a number too long for an int.
				if (Double.valueOf(amountEdit.getText().toString()) > 500 || Double.valueOf(amountEdit.getText().toString()) < 5) {
					AppManager.showToast("该数值在5-500范围之间,请重新填写", "");
					return;
				}
				// Only the trimmed length is tested here, not which characters it holds.
				if (this.telEdit.getText().toString().trim().length() != 11) {
					AppManager.showToast("请正确填写手机号码", "");
					return;
				}
				cardInfo.setName(this.nameEdit.getText().toString().trim());
				cardInfo.setAddress(this.addressEdit.getText().toString().trim());
				// Appending "00.00" scales a whole-number entry by 100: "50" becomes "5000.00" and
				// parses as 5000.0. The range check above ran on the entered value, so whole
				// entries from 5 to 500 are stored as 500 to 50000.
				float amount = Float.parseFloat(this.amountEdit.getText().toString().trim() + "00.00");
				// Rounds to two decimals, half-up, through BigDecimal and back to float; a whole
				// value such as 5000.0 comes out unchanged.
				amount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				cardInfo.setAmount(amount);
				// The fee is 0.5% of the stored amount: 5000.0 * 5 / 1000 = 25.0.
				cardInfo.setFee(amount * 5 / 1000);
				cardInfo.setTel(this.telEdit.getText().toString().trim());
				Bundle bundle = new Bundle();
				// The same CardInfo object is reused on every submit, so each submit overwrites
				// the fields set on the one before.
				bundle.putSerializable("cardinfo", cardInfo);
				AppManager.INSTANCE.goToActivity(69, bundle);
			} else {
				AppManager.showToast("请先同意该条款再提交", "");
			}
			break;
		case R.id.tv_agree:
			AppManager.INSTANCE.goToActivity(70, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yufuka);
		this.backView = this.findViewById(R.id.img_back);
		this.backView.setOnClickListener(this);
		this.titleView = this.findViewById(R.id.tv_title);
		this.titleView.setText(this.getResources().getString(R.string.yufuka));
		this.nextLayout = this.findViewById(R.id.lin_next);
		this.nextLayout.setOnClickListener(this);
		
		this.amountEdit = this.findViewById(R.id.ed_jine);
		this.nameEdit = this.findViewById(R.id.edName);
		this.addressEdit = this.findViewById(R.id.edAddress);
		this.telEdit = this.findViewById(R.id.edTel);
		this.agreeView = this.findViewById(R.id.tv_agree);
		this.agreeView.setOnClickListener(this);
		this.saveUserBox = this.findViewById(R.id.cbSaveUser);
		// onClick has no case for cbSaveUser, so a tap on the box falls to default and only
		// changes its checked state.
		this.saveUserBox.setOnClickListener(this);
		
		this.cardInfo = new CardInfo();
	}
}
