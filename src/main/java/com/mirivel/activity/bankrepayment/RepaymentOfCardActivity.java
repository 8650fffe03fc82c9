/*
 * Collects a credit card repayment: two card-number fields that must match, a phone number and an
 * amount, with submit allowed only while cbSaveUser is checked. Card numbers can be filled from
 * screens opened for a result with request codes 274 and 819, which onActivityResult accepts only
 * with result code 273 and writes into both number fields. On a valid submit the card number is
 * saved to LocalDatabase as a credit card, and the amount, card number and phone number are passed
 * in a Bundle to the next screen.
 */
package com.mirivel.activity.bankrepayment;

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
import com.mirivel.model.BankCard;
import com.mirivel.model.CardInfo2;
import com.mirivel.data.LocalDatabase;
import com.mirivel.util.AppManager;

/**
 * 信用卡还款
 */
public class RepaymentOfCardActivity extends ExActivity implements
		View.OnClickListener {
	
	private ImageView back;
	private TextView title;
	private EditText ed_cardnumber1;
	private EditText ed_cardnumber2;
	private EditText ed_money;
	private CheckBox cbSaveUser;
	private TextView btnSubmit;
	private  LinearLayout l_shuakaquhao;
	private EditText ed_tel;
	private float money;
	private CardInfo2 cardInfo2;
	private TextView tv_select;
	/**
	 * The card last picked under request 819; it is passed back when the picker opens again and,
	 * on submit, this same object gets the entered number and is saved instead of a new BankCard.
	 */
	private BankCard xyk;
	private LocalDatabase dataSource;
	private TextView tv_agree;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match those passed to goToActivityForResult in onClick: 274 from the
		// lin_btnshuakaquhao click, 819 from tv_select.
		switch (requestCode) {
		case 274:
			if (resultCode == 273) {
				// Both number fields get the same value, so the equality check on submit passes
				// without retyping.
				cardInfo2 = (CardInfo2) data.getSerializableExtra("cardinfo");
				if (cardInfo2 != null) {
					cardInfo2.getCardNumber();
				}
				this.ed_cardnumber1.setText(cardInfo2.getCardNumber().toString());
				this.ed_cardnumber2.setText(cardInfo2.getCardNumber().toString());
			}
			break;
		case 819:
			if (resultCode == 273) {
				// Kept in the field so that picking again passes this card in the Bundle and
				// submit saves it instead of a new card.
				xyk = (BankCard) data.getSerializableExtra("xyk");
				this.ed_cardnumber1.setText(xyk.getCardNumber());
				this.ed_cardnumber2.setText(xyk.getCardNumber());
			}
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_agree:
			AppManager.INSTANCE.goToActivity(
					61, 
					null);
			break;
		case R.id.tv_select: {
			Bundle b = new Bundle();
			// Only a previously picked card is passed; with none, the screen opens with an empty
			// Bundle.
			if (xyk != null) {
				b.putSerializable("xyk", xyk);
			}
			AppManager.INSTANCE.goToActivityForResult(
					59, b,
					819);
			break;
		}
		case R.id.lin_btnshuakaquhao:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			AppManager.INSTANCE.goToActivityForResult(24, bundle,
					274);
			break;
		// The checkbox only changes the button's background; submit checks isChecked itself, so
		// tapping submit while unchecked does nothing.
		case R.id.cbSaveUser:
				if (cbSaveUser.isChecked()) {
					btnSubmit.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
				} else {
					btnSubmit.setBackgroundResource(R.color.c_a8);
				}
				break;
		case R.id.btnSubmit:
			if (cbSaveUser.isChecked()) {
				// A blank amount, or one that is not a number such as a lone ".", sets money to 0,
				// which falls through to the amount prompt.
				money = 0;
				if (!ed_money.getText().toString().trim().equals("")) {
					try {
						money = Float.valueOf(ed_money.getText().toString().trim());
					} catch (NumberFormatException e) {
						// money stays 0
					}
				}
				// Rules run in order and only the first failure shows a toast: both card fields
				// non-blank, equal after trim, phone non-blank, phone exactly 11 characters, then
				// amount above 0. For example, amount "0.00" parses to 0 and gets the amount
				// prompt, and a 10-digit phone fails the length rule.
				if (ed_cardnumber1.getText().toString().trim().equals("")
						|| ed_cardnumber2.getText().toString().trim().equals("")) {
					AppManager.INSTANCE.showToast("请完整填写卡号", "");
				} else if (!ed_cardnumber1.getText().toString().trim()
						.equals(ed_cardnumber2.getText().toString().trim())) {
					AppManager.INSTANCE.showToast("卡号输入不正确", "");
				} else if (ed_tel.getText().toString().trim().equals("")) {
					AppManager.INSTANCE.showToast("请填写手机号码", "");
				}else if (ed_tel.getText().toString().trim().length()!=11) {
					AppManager.INSTANCE.showToast("手机号码格式不正确", "");
				} else if (money>0) {
					Bundle b=new Bundle();
					b.putFloat("money", money);
					b.putString("cardnumber", ed_cardnumber2.getText().toString().trim());
					b.putString("telnumber", ed_tel.getText().toString().trim());
					// With no picked card a new BankCard is built and kept in xyk, so a later
					// submit on this screen reuses it.
					if (null==xyk) {//新卡
						xyk=new BankCard();
					}
					xyk.setCardNumber(ed_cardnumber1.getText().toString());
					dataSource.saveCreditCard(xyk);
					AppManager.INSTANCE.goToActivity(32, b);
				}else {
					AppManager.INSTANCE.showToast("请填写还款金额", "");
				}
				
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repaymentofcard);

		back = findViewById(R.id.img_back);
		back.setOnClickListener(this);

		title = findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.repaymentofcard));

		ed_cardnumber1 = findViewById(R.id.ed_cardofnumber_1);
		ed_cardnumber2 = findViewById(R.id.ed_cardofnumber_2);
		ed_money = findViewById(R.id.ed_paymoney);
		cbSaveUser = findViewById(R.id.cbSaveUser);
		cbSaveUser.setOnClickListener(this);
		btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		l_shuakaquhao = findViewById(R.id.lin_btnshuakaquhao);
		l_shuakaquhao.setOnClickListener(this);
		ed_tel= findViewById(R.id.ed_tel);
		
		tv_select = findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
		tv_agree = findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(this);
		
		dataSource = new LocalDatabase(this);
	}

}
