/*
 * Fills the confirmation fields from the payee object in the intent. The card pay button runs
 * TransferOrderTask, which sends the amount, card number, name and ID number to
 * ApiClient.createTransferOrder off the main thread. Its onResult opens the card payment screen
 * with the server's price and trade number, opens screen 5 for code 29, and otherwise shows a
 * toast.
 */
package com.mirivel.activity.zhuanzhanghuikuan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.model.HkPerson;
import com.mirivel.model.TransferResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

/**
 * Shows the payee from "cardinfo", creates the transfer order on the server and pays it by card on
 * screen 24.
 */
public class ZzHkSureActivity extends ExActivity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private LinearLayout cardPayButton;
	private HkPerson person;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_shuakapay:
			new TransferOrderTask(this).execute();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzhksure);
		back = findViewById(R.id.img_back);
		back.setOnClickListener(this);
		title = findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.zzhk));
		cardPayButton = findViewById(R.id.lin_shuakapay);
		cardPayButton.setOnClickListener(this);

		// The intent must carry the payee under "cardinfo"; every field below is read from it, and
		// the same object later supplies the order request.
		person = (HkPerson) getIntent().getSerializableExtra("cardinfo");
		((TextView) findViewById(R.id.tv_name)).setText(person.getName());
		((TextView) findViewById(R.id.tv_cardnumber)).setText(person.getCardNumber());
		((TextView) findViewById(R.id.tv_idnumber)).setText(person.getIdNumber());
		((TextView) findViewById(R.id.tv_paymoney)).setText("￥" + person.getAmount());
	}

	private final class TransferOrderTask extends ActivityTask {

		public TransferOrderTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public final Object doInBackground(Object... params) {
			try {
				return new ApiClient().createTransferOrder(String.valueOf(person.getAmount()), person.getCardNumber(),
						person.getName(), person.getIdNumber());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public final void onResult(Object res) {
			TransferResult result = (TransferResult) res;
			if (result == null) {
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
			} else if (result.isSuccess()) {
				Bundle b = new Bundle();
				// The price passed on is the one in the server result rather than the payee's
				// amount.
				b.putString("pric", result.getPrice());
				b.putString("trade_no", result.getTradeNo());
				b.putString("txn_type", getResources().getString(R.string.zzhk));
				AppManager.INSTANCE.goToActivity(24, b);
			} else if (result.getCode() == 29) {
				AppManager.INSTANCE.goToActivity(5, null);
			} else {
				AppManager.showToast(result.getMessage(), "");
			}
		}
	}
}
