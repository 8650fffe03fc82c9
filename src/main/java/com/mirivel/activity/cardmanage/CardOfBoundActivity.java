/*
 * Shows the user's currently bound bank card and a list of other cards saved locally for that
 * user. onCreate starts two background tasks. LoadCardInfoTask fetches account data from the API,
 * copies it onto the shared user held by AppManager and fills the header card fields.
 * LoadCardListTask reads the local records for the user id, drops the one matching the user's
 * current card number and gives the rest to the adapter. Tapping a row opens screen 66 with that
 * card under "cardinfo", and submit opens the same screen with no bundle.
 */
package com.mirivel.activity.cardmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.adapter.BoundCardAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.data.LocalDatabase;
import com.mirivel.data.RecordStore;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.BankCard;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 *	绑定的银行卡
 */
public class CardOfBoundActivity extends ExActivity implements View.OnClickListener{

	private ListView boundListView;
	private ImageView backButton;
	private TextView titleView;
	private TextView cardNameView;
	private TextView cardHolderView;
	private TextView cardNumberView;
	private TextView submitButton;
	private RecordStore cardRepository;
	private ApiService cardApi;
	private BoundCardAdapter boundCardAdapter;
	/**
	 * Set only when the filtered list still has cards. The item click indexes it by position, and
	 * that matches the rows because the adapter is given this same list.
	 */
	List<BankCard> boundCards;
	private TextView tipView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pairs with LoadCardInfoTask.onResult. A code 29 opens screen 5 with request code 2336,
		// and a return with result 2320 reloads the account data so the header shows fresh card
		// fields.
		if(requestCode == 2336
				&& resultCode == 2320){
			new LoadCardInfoTask(this).execute();
		}
	}

	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.img_back:
				
				finish();
			
				break;
			
			case R.id.btnSubmit:

				// No bundle is passed, so screen 66 gets no "cardinfo" extra, unlike a row tap.
				AppManager.INSTANCE.goToActivity(66, null);
				
				break;

		    default:
		        break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardofbound);
		
		// header
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.cardmanage));

		cardNameView = findViewById(R.id.tv_cardname);
		cardHolderView = findViewById(R.id.tv_cardholder);
		cardNumberView = findViewById(R.id.tv_cardnumber);
		tipView = findViewById(R.id.tv_tishi);
		
		boundListView = findViewById(R.id.listview);
		
		boundCardAdapter = new BoundCardAdapter(this);
		boundListView.setAdapter(boundCardAdapter);
		boundCardAdapter.setListView(boundListView);

		
		submitButton = findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		
		boundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
									final int position, long id) {
				Bundle b = new Bundle();
				// The selected BankCard is sent as a Serializable under "cardinfo", the key
				// SubmitBankCardActivity reads.
				b.putSerializable("cardinfo", boundCards.get(position));
				AppManager.INSTANCE.goToActivity(66, b);
			}
		});
		
		// Must be created before LoadCardListTask runs, because that task's background step reads
		// from it.
		cardRepository = new LocalDatabase(this);
		// 加载用户个人信息
		new LoadCardInfoTask(this).execute();
		new LoadCardListTask().execute();
	}

	private final class LoadCardListTask extends android.os.AsyncTask{

		protected Object doInBackground(Object... params) {
			// Runs off the main thread, and records are keyed by the user id as a string. The
			// result is cast back to List<BankCard> in onPostExecute.
			return cardRepository.findRecords(String.valueOf(AppManager.INSTANCE.getUser().getUserId()));
			
		}

		protected void onPostExecute(Object result) {
			List<BankCard> cards = (List<BankCard>)result;
			super.onPostExecute(cards);
			if(cards != null && cards.size() > 0){
				boundListView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				// 去掉当前已绑定的那张卡
				for (int a = 0; a < cards.size(); a ++) {
					BankCard b = cards.get(a);
					if (b.getCardNumber().equals(AppManager.INSTANCE.getUser().getBankCard().getCardNumber())) {
						cards.remove(a);
						break;
					}
				}
				
				// The list can become empty after the removal, for example when the only saved
				// card is the bound one. In that case the list and tip are hidden again.
				if (cards.size() > 0) {
					boundCards = cards;
					// This cast needs findRecords to return an ArrayList at runtime; any other
					// List type would throw ClassCastException here.
					boundCardAdapter.setCards((ArrayList<BankCard>) cards);
				} else {
					boundListView.setVisibility(View.GONE);
					tipView.setVisibility(View.GONE);
				}
				
			}else{
				boundListView.setVisibility(View.GONE);
				tipView.setVisibility(View.GONE);
			}

		}
	}
	/**
	 * 加载用户信息
	 *
	 */
	private final class LoadCardInfoTask extends ActivityTask{
		
		public  LoadCardInfoTask(Activity activity) {
			super(activity);
		}

		public Object doInBackground(Object... params) {

			return fetchCardInfo();
		}

		/**
		 * cardApi is created lazily on first use and then reused by later reloads. JSON and API
		 * exceptions are printed and turned into a null result, which onResult reports as a load
		 * failure.
		 */
		private AccountInfo fetchCardInfo(){

			AccountInfo accountInfo = null;
			if(cardApi == null){
				cardApi = new ApiClient();
			}
			try {
				accountInfo = cardApi.loadAccountInfo(""+AppManager.INSTANCE.getUser().getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return accountInfo;
		}

		@Override
		public void onResult(Object result) {

			AccountInfo accountInfo = (AccountInfo)result;
			// A null result and code -1 are handled alike with the generic load_fail toast. Any
			// code other than 0 and 29 shows the server's msg.
			if(accountInfo != null && accountInfo.code != -1){
				if(accountInfo.code ==0)
				{
					// Writes onto the shared user object, so other screens reading AppManager's
					// user see the new card, identity and balance fields. The header views are
					// filled from the user afterwards, not directly from accountInfo.
					AppManager.INSTANCE.getUser().getBankCard().setCardHolder(accountInfo.getCardHolder());
					AppManager.INSTANCE.getUser().getBankCard().setCardName(accountInfo.getCardName());
					AppManager.INSTANCE.getUser().getBankCard().setCardNumber(accountInfo.getCardNumber());
					AppManager.INSTANCE.getUser().setRealName(accountInfo.getRealName());
					AppManager.INSTANCE.getUser().setIdNumber(accountInfo.getIdNumber());
					AppManager.INSTANCE.getUser().setMobile(accountInfo.getMobile());
					AppManager.INSTANCE.getUser().setEmail(accountInfo.getEmail());
					AppManager.INSTANCE.getUser().setBalance(accountInfo.getBalance());
					cardNameView.setText(AppManager.INSTANCE.getUser().getBankCard().getCardName());
					cardHolderView.setText(AppManager.INSTANCE.getUser().getBankCard().getCardHolder());
					cardNumberView.setText(AppManager.INSTANCE.getUser().getBankCard().getCardNumber());

				}
				else if(accountInfo.code==29)
				{
					// 需要重新登录
					Bundle b = new Bundle();
					AppManager.INSTANCE.goToActivityForResult(5,
							b,
							2336);
				}
				else
				{
					AppManager.showToast(accountInfo.msg);
				}
			}else{

				AppManager.showToast(getString(R.string.load_fail));
			}
		}
	}
}
