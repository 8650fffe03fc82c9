/*
 * Lists saved credit cards from LocalDatabase so one can be picked and returned. onCreate reads
 * any "xyk" BankCard from the launching intent, attaches an empty CreditCardAdapter and starts
 * CardListLoadTask, which loads the cards in the background and marks the one whose id equals that
 * card's. Tapping a row puts the chosen card into the launching intent under "xyk", returns it
 * with result code 273 and closes.
 */
package com.mirivel.activity.bankrepayment;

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
import com.mirivel.adapter.CreditCardAdapter;
import com.mirivel.model.BankCard;
import com.mirivel.data.LocalDatabase;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;
import java.util.List;

public class RepaymentOfCardListActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	private ListView list_zzhk;
	private CreditCardAdapter adapter;
	private BankCard xyk;
	/**
	 * Set only once loading succeeds; the adapter gets this same list, so row positions index
	 * straight into it on click.
	 */
	List<BankCard> cards;
    private LocalDatabase dataSource;
    Intent intent;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzhklist);
		dataSource=new LocalDatabase(this);
		back = findViewById(R.id.img_back);
		back.setOnClickListener(this);
		title = findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.cyxyk));
		list_zzhk = findViewById(R.id.list_zzhk);
		list_zzhk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The launching intent is reused as the result, so it carries its original extras
				// plus the chosen card.
				intent.putExtra("xyk", cards.get(pos));
				setResult(273, intent);
				finish();
			}
		});
		// Assigned later in onCreate than the listener that uses it, but before any row can be
		// tapped.
		intent = getIntent();
		Bundle b = intent.getExtras();
		if (null!=b&&b.containsKey("xyk")) {
			xyk = (BankCard) b.getSerializable("xyk");
		}

		adapter = new CreditCardAdapter(this);
		list_zzhk.setAdapter(adapter);

		new  CardListLoadTask(this).execute();
	}
	private final class CardListLoadTask extends ActivityTask {

		public CardListLoadTask(Activity activity) {
			super(activity, true);
		}
		@Override
		public final void onResult(Object res) {
			List<BankCard> cards = (List<BankCard>) res;
			// A null result leaves the adapter empty and cards unset.
			if (cards != null) {
				 if (xyk!=null) {
				 	for (int i = 0; i < cards.size(); i++) {
				 		// Matching is by id, so the passed card does not need to be the same
				 		// object as any loaded one.
				 		if (xyk.getId()==cards.get(i).getId()) {
				 			cards.get(i).select();
						}
					}
				 }
				 RepaymentOfCardListActivity.this.cards=cards;
				 // The cast requires getCreditCards to return an ArrayList; any other List type
				 // throws ClassCastException here.
				 adapter.setCards((ArrayList<BankCard>) RepaymentOfCardListActivity.this.cards);
			}
		}
		@Override
		public final Object doInBackground(Object... params) {
			return dataSource.getCreditCards();
		}
		
	}

}
