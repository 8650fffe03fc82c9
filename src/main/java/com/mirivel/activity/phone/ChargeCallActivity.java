/*
 * Phone top-up form. The user picks one of two amounts from the left or right tile, types an
 * 11-digit number and must tick the checkbox. Reaching 11 characters starts LookupPhoneTask, which
 * fetches PHONE_QUERY_URL plus the number and parses a pipe-separated reply into a price and
 * operator on the shared ChargeOrder. Any other length clears the price. Submit sends the order
 * under "money" to screen 2 only when the box is ticked, the text is 11 characters long and the
 * lookup has set a price.
 */
package com.mirivel.activity.phone;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.api.PhoneLookup;
import com.mirivel.model.ChargeOrder;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;

public class ChargeCallActivity extends ExActivity implements TextWatcher, View.OnClickListener{

	private EditText phoneEdit;
	private TextView priceView;
	private CheckBox saveUserCheckBox;
	private TextView submitButton;
	private ProgressDialog progressDialog;
	/**
	 * Mirrors the amount already stored on chargeOrder. It is reparsed from amount_1 or amount_2
	 * each time a tile is chosen.
	 */
	private int amount;

	private ChargeOrder chargeOrder;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	
	private TextView leftSignView;
	private TextView leftPriceView;
	private TextView rightSignView;
	private TextView rightPriceView;

	private TextView agreeView;
	private ImageView backButton;
	private TextView titleView;
	
	/**
	 * Starts as LEFT in onCreate, matching the amount_1 default.
	 */
	Side currentSide;
	/**
	 * The selected tile gets the c_w background and the Size18/Size24 c_ffffff text styles. The
	 * other tile gets c_t and the se_ce3500 styles, so exactly one tile looks selected.
	 */
	private void applySide(Side side){
		switch (side) {
		case LEFT:
			leftLayout.setBackgroundResource(R.color.c_w);
			leftSignView.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			leftPriceView.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);
			rightLayout.setBackgroundResource(R.color.c_t);
			rightSignView.setTextAppearance(this, R.style.TextAppear_Theme_Size18_se_ce3500);
			rightPriceView.setTextAppearance(this, R.style.TextAppear_Theme_Size24_se_ce3500);
			
			break;

		case RIGHT:
			leftLayout.setBackgroundResource(R.color.c_t);
			leftSignView.setTextAppearance(this, R.style.TextAppear_Theme_Size18_se_ce3500);
			leftPriceView.setTextAppearance(this, R.style.TextAppear_Theme_Size24_se_ce3500);
			rightLayout.setBackgroundResource(R.color.c_w);
			rightSignView.setTextAppearance(this, R.style.TextAppear_Theme_Size18_c_ffffff);
			rightPriceView.setTextAppearance(this, R.style.TextAppear_Theme_Size24_c_ffffff);

			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargecall);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.chargercall));

		submitButton = findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		leftLayout = findViewById(R.id.lin_left);
		rightLayout = findViewById(R.id.lin_right);

		phoneEdit = findViewById(R.id.ed_telnumber);
		saveUserCheckBox = findViewById(R.id.cbSaveUser);
		priceView = findViewById(R.id.tvGet);
		
		saveUserCheckBox.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		agreeView = findViewById(R.id.tv_agree);
		phoneEdit.addTextChangedListener(this);
		agreeView.setOnClickListener(this);
		
		leftSignView = findViewById(R.id.tv_fuhao_left);
		leftPriceView = findViewById(R.id.tv_jiage_left);
		rightSignView = findViewById(R.id.tv_fuhao_right);
		rightPriceView = findViewById(R.id.tv_jiage_right);
		currentSide = Side.LEFT;
		applySide(currentSide);
		
		chargeOrder = new ChargeOrder();
		// Integer.valueOf throws NumberFormatException if the amount_1 resource is not plain
		// integer text, which would crash onCreate.
		amount = Integer.valueOf(getResources().getString(R.string.amount_1));
		chargeOrder.setAmount(amount);
	}

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {

	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.img_back:
			
				finish();
			
			break;
		
		case R.id.tv_agree:
			
			AppManager.INSTANCE.goToActivity(60, null);
			
			break;

		case R.id.lin_left:
			
			currentSide = Side.LEFT;
			applySide(currentSide);
			amount = Integer.valueOf(getResources().getString(R.string.amount_1));
			chargeOrder.setAmount(amount);
			break;

		case R.id.lin_right:
			
			currentSide = Side.RIGHT;
			applySide(currentSide);
			amount = Integer.valueOf(getResources().getString(R.string.amount_2));
			chargeOrder.setAmount(amount);
			break;
			
		case R.id.cbSaveUser:
			// The button background only reflects the checkbox. Clicks still reach the btnSubmit
			// case, which checks the box again.
			if(!saveUserCheckBox.isChecked()){
				submitButton.setBackgroundResource(R.color.c_a8);
			}else{
				submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
			}
			break;

		case R.id.btnSubmit:

			// With the box unticked, submit only resets the background and shows no message.
			if(!saveUserCheckBox.isChecked()){
				submitButton.setBackgroundResource(R.color.c_a8);
			}else{
				if(phoneEdit.getText() == null || phoneEdit.getText().toString().length() != 11){
					
					AppManager.showToast("请正确填写手机号码", "");
					
				}else{
					// A null price means the lookup failed, has not returned yet, or was cleared
					// by editing. It gets the same phone-number toast as a wrong length.
					if(chargeOrder.getPrice() == null){
						AppManager.showToast("请正确填写手机号码", "");
					}else{

						chargeOrder.setPhoneNumber(phoneEdit.getText().toString());

						Bundle b = new Bundle();
						b.putSerializable("money", chargeOrder);
						AppManager.INSTANCE.goToActivity(2, b);
					}
				}
			}
			
			break;

	    default:
	        break;
		}

	}


	private final class LookupPhoneTask extends android.os.AsyncTask{

		protected Object doInBackground(Object... params) {
			// The cast succeeds because the String[] passed to execute becomes the varargs array
			// itself. urls[0] is the full query URL.
			String[] urls = (String[])params;
			// Called only so the singleton exists before the static fetch is used.
			PhoneLookup.getInstance();
			return PhoneLookup.fetch(urls[0]);
		}

		protected void onPostExecute(Object result) {
			String reply = (String)result;
			super.onPostExecute(reply);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			try {
				if(reply !=null){
					// Only the presence of a "|" is checked before split. A reply with fewer than
					// three fields throws ArrayIndexOutOfBoundsException, which the catch below
					// turns into a cleared price. Example: "x|12.5|name" gives price "12.5", and
					// operator code 0, 1 or 2 only if "name" equals one of the three listed names.
					// Otherwise the previous operator is kept.
					int i = reply.indexOf("|");
					if(i >= 0){
						String[] parts = reply.split("\\|");
						chargeOrder.setPrice(parts[1]);
						priceView.setText(parts[1].toString());
						if(parts[2].equals("移动")){
							chargeOrder.setOperator(0);
						}
						else if(parts[2].equals("联通"))
						{
							chargeOrder.setOperator(1);
						}
						else if(parts[2].equals("电信"))
						{
							chargeOrder.setOperator(2);
						}
					}else{
						chargeOrder.setPrice(null);
						priceView.setText("号码不正确");
					}
				}else{
					chargeOrder.setPrice(null);
					priceView.setText("号码不正确");
				}
			} catch (Exception e) {
				chargeOrder.setPrice(null);
				priceView.setText("号码不正确");
			}
		}
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(ChargeCallActivity.this, "", "请稍后");
			}
		}
	}


	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		// 输满11位后查询号码信息
		if(s.length() == 11){
			new LookupPhoneTask().execute(new String[]{AppConfig.PHONE_QUERY_URL + s});
		}else{
			if(chargeOrder.getPrice() != null){
				chargeOrder.setPrice(null);
			}
			priceView.setText("");
		}
	}

	/**
	 * Picks which amount tile is selected and drives the styling in applySide.
	 */
	public enum Side {LEFT, RIGHT}
}
