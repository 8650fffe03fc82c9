/*
 * Shows the signed-in user's account page and its menu. onCreate binds the views and starts
 * LoadAccountTask, which fetches account info off the main thread. Its result fills the labels and
 * copies profile and bank-card fields into the shared user held by AppManager. When the user has a
 * head image, LoadAvatarTask then fetches it. Returning from the screens opened for result reloads
 * the data. Logout asks for confirmation, then LogoutTask clears the shared user, saves it through
 * LocalDatabase and leaves for screen 5.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.ApiResponse;
import com.mirivel.model.BankCard;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class IAccountActivity extends ExActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView headImage;
	private TextView phoneText;
	private TextView nameText;
	private TextView cardNumberText;

	private ImageView backButton;
	/**
	 * Card number from the latest successful load; it stays null until a code-0 response supplies
	 * one.
	 */
	private String cardNumber;

	/**
	 * Created on first use inside LoadAccountTask and then reused by every later reload of this
	 * activity.
	 */
	private ApiService apiService;

	/**
	 * Only request codes 2336 and 819 trigger a reload. For 2336 the reload happens only when the
	 * result is 2320, so any other result leaves the screen as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// back from the login screen opened with request code 2336
		case 2336:
			switch (resultCode) {
			case 2320:
				new LoadAccountTask(IAccountActivity.this).execute();
				break;
			}
			break;
		case 819:
			new LoadAccountTask(IAccountActivity.this).execute();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnAccountSecurity:
			// The security entry depends on the shared user having both a real name and an ID
			// number, neither null nor empty. LoadAccountTask.onResult fills these from the
			// server, so before the first load finishes they hold whatever the shared user already
			// had.
			if (null != AppManager.INSTANCE.getUser().getRealName() && AppManager.INSTANCE.getUser().getRealName().length() != 0
					&& null != AppManager.INSTANCE.getUser().getIdNumber() && AppManager.INSTANCE.getUser().getIdNumber().length() != 0) {
				AppManager.INSTANCE.goToActivity(80, null);
			} else {
				AppManager.INSTANCE.goToActivity(92, null);
			}
			break;
		// The two cases fall through, so both open destination 65.
		case R.id.btnGesturePw:
		case R.id.btnAbout:
			AppManager.INSTANCE.goToActivity(65, null);
			break;
		case R.id.btnGZWM:
			AppManager.INSTANCE.goToActivity(97, null);
			break;
		case R.id.btnGoOut:
			// The positive button is the one labelled as cancel and only dismisses the dialog. The
			// negative button, labelled as confirm, dismisses it and starts LogoutTask.
			new AlertDialog.Builder(this).setMessage("您确认要注销吗？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new LogoutTask(IAccountActivity.this).execute();
						}
					}).show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iaccount);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText("我");

		headImage = findViewById(R.id.img_head);
		phoneText = findViewById(R.id.tvPhone);
		nameText = findViewById(R.id.tvName);
		cardNumberText = findViewById(R.id.tvCardnumber);

		LinearLayout btnAccountSecurity = findViewById(R.id.btnAccountSecurity);
		LinearLayout btnGesturePw = findViewById(R.id.btnGesturePw);
		LinearLayout btnAbout = findViewById(R.id.btnAbout);
		TextView btnGoOut = findViewById(R.id.btnGoOut);
		LinearLayout btnGZWM = findViewById(R.id.btnGZWM);

		btnAccountSecurity.setOnClickListener(this);
		btnGesturePw.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnGoOut.setOnClickListener(this);
		btnGZWM.setOnClickListener(this);

		// The first load starts only after every view field is bound, because onResult writes into
		// them.
		new LoadAccountTask(this).execute();
	}

	private final class LoadAccountTask extends ActivityTask {

		public LoadAccountTask(Activity context) {
			super(context);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadAccount();
		}

		/**
		 * Returns null when the call throws JSONException or ApiException; only the stack trace is
		 * printed. onResult treats null the same as code -1 and shows the load_fail toast. The
		 * numeric user id is turned into a String by concatenating it with an empty string.
		 */
		private AccountInfo loadAccount() {
			AccountInfo accountInfo = null;
			if (apiService == null)
				apiService = new ApiClient();
			try {
				accountInfo = apiService.getAccountInfo("" + AppManager.INSTANCE.getUser().getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e1) {
				e1.printStackTrace();
			}
			return accountInfo;
		}

		@Override
		public final void onResult(Object result) {
			AccountInfo ar = (AccountInfo) result;
			if (ar != null && ar.code != -1) {
				if (ar.code == 0) {
					// On code 0 the labels come from the response. cardNumberText changes only
					// when a card number is present; otherwise it keeps its previous text.
					cardNumber = ar.getCardNumber();
					nameText.setText(ar.getName());
					phoneText.setText(ar.getPhone());

					if (null != cardNumber)
						cardNumberText.setText(cardNumber);

					// The bank card is created on demand so that the three setters below never run
					// on a null card.
					if (AppManager.INSTANCE.getUser().getBankCard() == null)
						AppManager.INSTANCE.getUser().setBankCard(new BankCard());
					AppManager.INSTANCE.getUser().getBankCard().setBankName(ar.getBankName());
					AppManager.INSTANCE.getUser().getBankCard().setBankCode(ar.getBankCode());
					AppManager.INSTANCE.getUser().getBankCard().setCardNumber(ar.getCardNumber());
					AppManager.INSTANCE.getUser().setRealName(ar.getRealName());
					AppManager.INSTANCE.getUser().setIdNumber(ar.getIdNumber());
					AppManager.INSTANCE.getUser().setEmail(ar.getEmail());
					AppManager.INSTANCE.getUser().setAddress(ar.getAddress());
					AppManager.INSTANCE.getUser().setNickName(ar.getNickname());

					// 有头像
					if (AppManager.INSTANCE.getUser().getHeadType() == 4 && AppManager.INSTANCE.getUser().getHeadUrl() != null
							&& AppManager.INSTANCE.getUser().getHeadUrl().length() > 8) {
						new LoadAvatarTask().execute();
					} else {
						headImage.setImageResource(R.drawable.img_none_head);
					}
				} else if (ar.code == 29) {
					// session expired: log in again
					AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
				} else {
					// Any code other than 0, 29 or -1 falls back to the values already cached in
					// the shared user. The phone is concatenated with an empty string because it
					// is a long; after a logout it shows "0".
					nameText.setText(AppManager.INSTANCE.getUser().getName());
					phoneText.setText(AppManager.INSTANCE.getUser().getPhone() + "");

					// The cached card number is shown only when it is non-empty, so an empty
					// string leaves the label untouched.
					if (AppManager.INSTANCE.getUser().getBankCard() != null && AppManager.INSTANCE.getUser().getBankCard().getCardNumber() != null
							&& AppManager.INSTANCE.getUser().getBankCard().getCardNumber().length() > 0) {
						cardNumberText.setText(AppManager.INSTANCE.getUser().getBankCard().getCardNumber());
					}

					// 有头像
					if (AppManager.INSTANCE.getUser().getHeadType() == 4 && AppManager.INSTANCE.getUser().getHeadUrl() != null
							&& AppManager.INSTANCE.getUser().getHeadUrl().length() > 8) {
						new LoadAvatarTask().execute();
					} else {
						headImage.setImageResource(R.drawable.img_none_head);
					}
				}
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}

	/**
	 * A plain AsyncTask. It reads the head URL when it runs, not when it is created. A null bitmap
	 * leaves headImage showing whatever it already had.
	 */
	private final class LoadAvatarTask extends AsyncTask {
		@Override
		public final Object doInBackground(Object[] params) {
			return AppManager.INSTANCE.loadBitmap(AppManager.INSTANCE.getUser().getHeadUrl());
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			super.onPostExecute(bitmap);
			if (null != bitmap) {
				headImage.setImageBitmap(bitmap);
			}
		}
	}

	private final class LogoutTask extends ActivityTask {
		public LogoutTask(Activity context) {
			super(context);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return unregisterAccount();
		}

		private ApiResponse unregisterAccount() {
			ApiResponse response = null;
			// This local client hides the activity's apiService field, so each logout builds a
			// fresh ApiClient.
			ApiService apiService = new ApiClient();
			try {
				response = apiService.logout();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		public final void onResult(Object result) {
			final ApiResponse response = (ApiResponse) result;
			if (response != null && response.code != -1) {
				if (response.code == 0) {
					// On success only the token, password, login state, name, phone, login time
					// and bank card are reset. Real name, ID number, email, address and nickname
					// are left as they are. The user is saved next so the cleared state persists,
					// and the activity finishes after navigating to screen 5.
					AppManager.INSTANCE.getUser().setToken("");
					AppManager.INSTANCE.getUser().setPassword("");
					AppManager.INSTANCE.getUser().setLoginState(0);
					AppManager.INSTANCE.getUser().setName("");
					AppManager.INSTANCE.getUser().setPhone(0l);
					AppManager.INSTANCE.getUser().setLoginTime(0l);
					AppManager.INSTANCE.getUser().setBankCard(null);
					LocalDatabase db = new LocalDatabase(IAccountActivity.this);
					db.saveUser(AppManager.INSTANCE.getUser());
					AppManager.INSTANCE.goToActivity(5, null);
					finish();
				} else if (response.code == 29) {
					// Here the app goes to screen 5 without asking for a result, and this activity
					// is not finished.
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.INSTANCE.showToast(response.msg);
				}
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}
}
