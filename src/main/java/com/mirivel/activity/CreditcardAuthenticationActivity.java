/*
 * Shows the user's credit cards and lets them add one or continue one by status. onCreate attaches
 * a CardListAdapter and starts LoadCardListTask, which fetches the list for the current user's id.
 * On success it fills the adapter, and on code 29 it opens activity 5 for result 2336.
 * onActivityResult then reloads the list when that returns 2320.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.CardListAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.BankCard2;
import com.mirivel.model.CreditPage;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;
import com.mirivel.widget.BaseListview;

import org.json.JSONException;

public class CreditcardAuthenticationActivity extends ExActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView, nameView;
	private ApiService apiClient;
	private LinearLayout addCardLayout;
	private BaseListview listView;
	/**
	 * Holds the cards last delivered by LoadCardListTask; item clicks read them back by position.
	 */
	CardListAdapter cardAdapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2336/2320: returned from login, reload the card list
		if (requestCode == 2336) {
			if (resultCode == 2320) {
				new LoadCardListTask(this).execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.lin_addcard:
			AppManager.INSTANCE.goToActivity(94, null);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcardaut);
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.credit_rz));

		addCardLayout = findViewById(R.id.lin_addcard);
		addCardLayout.setOnClickListener(this);

		listView = findViewById(R.id.listview);
		nameView = findViewById(R.id.tv_name);
		cardAdapter = new CardListAdapter(this);
		listView.setAdapter(cardAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				BankCard2 card = (BankCard2) cardAdapter.getItem(position);
				// Status 2 passes the whole card as a Serializable under "xyk" to activity 95.
				// Status 3 passes only its card id under "card_id" to activity 96. A null card or
				// any other status does nothing.
				if (card != null && card.getStatus() == 2) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("xyk", card);
					AppManager.INSTANCE.goToActivity(95, bundle);
				} else if (card != null && card.getStatus() == 3) {
					Bundle bundle = new Bundle();
					bundle.putString("card_id", card.getCardId());
					AppManager.INSTANCE.goToActivity(96, bundle);
				}

			}
		});

		new LoadCardListTask(this).execute();
	}

	private final class LoadCardListTask extends ActivityTask {

		public LoadCardListTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadCards();
		}

		private CreditPage loadCards() {
			CreditPage page = null;
			// apiClient is created lazily on first load and reused by later reloads.
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				// The user id is turned into a string by concatenation with an empty string; any
				// caught exception leaves page null.
				page = apiClient.getCreditList("" + AppManager.INSTANCE.getUser().getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return page;
		}

		@Override
		public final void onPostResult(Object result) {
			CreditPage page = (CreditPage) result;
			if (page == null || page.code == -1) {
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
				return;
			}
			if (page.isSuccess()) {
				// If any card has status 2, the name view text is replaced. The loop does not stop
				// at the first match, and the text is never reset when no card has status 2.
				if(page.getCreditlist().size() > 0){
					for (int i = 0; i < page.getCreditlist().size(); i++) {
						if(page.getCreditlist().get(i).getStatus() == 2)
							nameView.setText("继续添加新信用卡");
					}
				}
				
				// The adapter gets the full list whatever each card's status.
				cardAdapter.setData(page.getCreditlist());
			} else if (page.code == 29) {
				AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
			} else {
				AppManager.showToast(page.msg);
			}
		}
	}
}
