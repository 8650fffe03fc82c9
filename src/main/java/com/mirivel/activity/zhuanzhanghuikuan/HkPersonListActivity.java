/*
 * Opens a local database, and PersonListLoadTask reads the saved payees in the background. Its
 * onResult keeps them in persons and shows one row per payee, giving the name and card number.
 * Rows and persons share the same order, so the item click can hand back persons.get(pos)
 * directly.
 */
package com.mirivel.activity.zhuanzhanghuikuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.HkPerson;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved transfer payees. Tapping one returns it to the caller under "zzhk" with result
 * code 273.
 */
public class HkPersonListActivity extends ExActivity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private ListView payeeList;
	private List<HkPerson> persons;
	private LocalDatabase dataSource;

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
		// The database is created before the load task starts because doInBackground reads from
		// it.
		dataSource = new LocalDatabase(this);
		back = findViewById(R.id.img_back);
		back.setOnClickListener(this);
		title = findViewById(R.id.tv_title);
		title.setText("常用收款人");
		payeeList = findViewById(R.id.list_zzhk);
		payeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent();
				// Rows exist only after onResult sets the adapter, and persons is assigned just
				// before that, so a clicked position always has a payee.
				intent.putExtra("zzhk", persons.get(pos));
				setResult(273, intent);
				finish();
			}
		});
		new PersonListLoadTask(this).execute();
	}

	private final class PersonListLoadTask extends ActivityTask {

		public PersonListLoadTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public final void onResult(Object res) {
			// The cast matches the list that doInBackground returns from getHkPersons.
			persons = (List<HkPerson>) res;
			ArrayList<String> rows = new ArrayList<String>();
			for (HkPerson person : persons) {
				// Two spaces separate the name from the card number in each row.
				rows.add(person.getName() + "  " + person.getCardNumber());
			}
			payeeList.setAdapter(new ArrayAdapter<String>(HkPersonListActivity.this, android.R.layout.simple_list_item_1, rows));
		}

		@Override
		public final Object doInBackground(Object... params) {
			return dataSource.getHkPersons();
		}
	}
}
