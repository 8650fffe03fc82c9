/*
 * Confirms and binds the single card passed under the "cardinfo" extra. The screen shows that card
 * and the user name. Pressing submit runs SubmitCardTask, which shows a non-cancellable progress
 * dialog and calls bindBankCard with the card and the user id in the background. On success it
 * makes the card the user's card, saves it locally, closes screens 66 and 58, opens screen 45 with
 * a success bundle and finishes itself.
 */
package com.mirivel.activity.cardmanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.data.LocalDatabase;
import com.mirivel.data.RecordStore;
import com.mirivel.model.BankCard;
import com.mirivel.model.SubmitResult;
import com.mirivel.util.AppManager;

import org.json.JSONException;

public class SubmitBankCardActivity extends ExActivity implements View.OnClickListener {

	private TextView cardNameView;
	private TextView cardHolderView;
	private TextView cardNumberView;
	private ImageView backButton;
	private TextView submitButton;
	private TextView titleView;
	private TextView userView;
	/**
	 * Stays null when the extra is absent; the card views then keep their layout defaults.
	 */
	private BankCard cardInfo;
	/**
	 * Shown while the card is submitted, and dismissed when the result arrives.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created lazily on the first submit and reused if the user submits again on the same screen.
	 */
	private ApiService submitApi;
	private RecordStore cardRepository;


	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.img_back:
				
					finish();
				
				break;
			
			case R.id.btnSubmit:

				new SubmitCardTask().execute();
				
				break;

		    default:
		        break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submitofcard);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("cardinfo")) {
				cardInfo = (BankCard)b.getSerializable("cardinfo");
			}
		}
		
		cardRepository = new LocalDatabase(this);

		// header
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.querenbangding));
		
		cardNameView = findViewById(R.id.tv_cardname);
		cardHolderView = findViewById(R.id.tv_cardholder);
		cardNumberView = findViewById(R.id.tv_cardnumber);
		userView = findViewById(R.id.tv_user);
		
		submitButton = findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		
		userView.setText(""+AppManager.INSTANCE.getUser().getUserName());
		if (cardInfo != null) {
			cardHolderView.setText(cardInfo.getCardHolder());
			cardNumberView.setText(cardInfo.getCardNumber());
			cardNameView.setText(cardInfo.getCardName());
		}

	}

	
	private final class SubmitCardTask extends android.os.AsyncTask{

		protected Object doInBackground(Object... params) {

			return submitCard();
		}

		/**
		 * Exceptions from the JSON parse or the API call are printed and turned into null, which
		 * onPostExecute reports with the load_fail toast.
		 */
		private SubmitResult submitCard(){

			SubmitResult result = null;
			if(submitApi == null){
				submitApi = new ApiClient();
			}
			try {
				result = submitApi.bindBankCard(cardInfo, String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(Object result) {

			SubmitResult submitResult = (SubmitResult)result;
			super.onPostExecute(submitResult);
			// The dialog is dismissed before any branch, so it closes on success, error or a null
			// result alike.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null result and code -1 both fall to the generic load_fail toast. Other failures
			// show the server message, except code 29.
			if(submitResult != null && submitResult.getCode() != -1){
				if(submitResult.isSuccess()){
							// On success the new card becomes the user's card and is saved to
							// the local list. Screens 66 and 58 are then closed, so the result
							// screen and finish() leave none of them behind.
							AppManager.INSTANCE.getUser().setBankCard(cardInfo);
							cardRepository.saveRecord(cardInfo, String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
							Activity tempActivity =  AppManager.INSTANCE.iAllActi.get(66);
							if (tempActivity != null) {
								tempActivity.finish();
							}
							Activity tempActivity1 =  AppManager.INSTANCE.iAllActi.get(58);
							if (tempActivity1 != null) {
								tempActivity1.finish();
							}
							Bundle b = new Bundle();
							// The result screen reads "result", "suceessdetail" and "type" from
							// this bundle. The key spelling must match the reader.
							b.putString("result", getResources().getString(R.string.cardmanage));
							b.putString("suceessdetail", "银行卡绑定成功");
							b.putInt("type", 1);
							AppManager.INSTANCE.goToActivity(45, b);
							
							
							finish();
					
				}else if(submitResult.getCode() == 29){
					// Unlike CardOfBoundActivity, this opens screen 5 without a request code, so
					// nothing re-runs the bind when it returns.
					AppManager.INSTANCE.goToActivity(5, null);
				}else{
					
					AppManager.showToast(submitResult.getMessage(), "");
				}
			}else{
				
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
			}
		}
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is created only when none is showing. It cannot be cancelled and it covers
			// the screen, so further taps on submit are blocked until onPostExecute dismisses it.
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(SubmitBankCardActivity.this, "", "请稍后");

				progressDialog.setCancelable(false);
			}
		}
	}
}
