/*
 * Shows a list of banks, provinces or cities in a picker and returns the row the user taps. The
 * caller passes a BankInfo, ProvinceInfo or CityInfo under "_binid". The runtime type of that item
 * picks the title and which background task loads the list through AppManager.openDatabase. Each
 * task marks the loaded entry that matches the passed item and hands the list to the adapter. A
 * tap returns the tapped item under the same "_binid" key with result code 273.
 */
package com.mirivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.BankListAdapter;
import com.mirivel.model.BankInfo;
import com.mirivel.model.CityInfo;
import com.mirivel.model.ProvinceInfo;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行信息界面
 */
public class SelectBankActivity extends ExActivity implements View.OnClickListener
{
	private TextView titleView;
	private ImageView backButton;
	private ListView bankListView;
	BankListAdapter bankAdapter;
	/**
	 * Item passed in by the caller: its type chooses the list to load, and it is compared against
	 * loaded entries to mark the current choice. It stays null without the extra, and then no task
	 * runs and the list stays empty.
	 */
	private Object selectedItem;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbank);

		Bundle bundle = this.getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, hence the null check.
		if (bundle != null && bundle.containsKey("_binid"))
			selectedItem = bundle.getSerializable("_binid");

		backButton = this.findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = this.findViewById(R.id.tv_title);

		bankListView = this.findViewById(R.id.list_banklist);

		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// Each cast picks the putExtra overload for that model type; an item of any other
				// type puts no extra, but the result is still set and the screen closes.
				if (bankAdapter.getItem(position) instanceof BankInfo)
					intent.putExtra("_binid", (BankInfo) bankAdapter.getItem(position));
				else if (bankAdapter.getItem(position) instanceof ProvinceInfo)
					intent.putExtra("_binid", (ProvinceInfo) bankAdapter.getItem(position));
				else if (bankAdapter.getItem(position) instanceof CityInfo)
					intent.putExtra("_binid", (CityInfo) bankAdapter.getItem(position));
				setResult(273, intent);
				finish();
			}
		});
		// The click listener above reads bankAdapter only when a row is tapped, which can only
		// happen after this assignment.
		bankAdapter = new BankListAdapter(this);
		bankListView.setAdapter(bankAdapter);

		// The tasks start after the adapter is attached because each onPostExecute writes into
		// bankAdapter.
		if (selectedItem != null)
		{
			if (selectedItem instanceof BankInfo)
			{
				titleView.setText(getResources().getString(R.string.selectbank));
				new BankLoadTask().execute();
			} else if (selectedItem instanceof ProvinceInfo)
			{
				titleView.setText(getResources().getString(R.string.selectpro));
				new ProvinceLoadTask().execute();
			} else if (selectedItem instanceof CityInfo)
			{
				titleView.setText(getResources().getString(R.string.selectcity));
				new CityLoadTask().execute();
			}
		}

	}

	/**
	 * Loads, off the main thread, the cities of the province given by the passed item's province
	 * code; onPostExecute runs on the main thread and fills the adapter.
	 */
	private final class CityLoadTask extends AsyncTask
	{

		private CityLoadTask()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			BankNameLookup openHelper = new BankNameLookup(getApplicationContext());
			List<CityInfo> list = AppManager.INSTANCE.openDatabase(openHelper)
					.getCitiesByProvince(((CityInfo) selectedItem).getProvinceCode());
			return list;
		}

		@Override
		protected final void onPostExecute(Object param)
		{
			List<CityInfo> list = (List<CityInfo>) param;
			super.onPostExecute(list);
			// A null result leaves the adapter as it was.
			if (param != null)
			{
				if (selectedItem != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						// Cities match by equal codes; only the first match is marked.
						if (list.get(i).getCode().equals(((CityInfo) selectedItem).getCode()))
						{
							list.get(i).markSelected();
							break;
						}
					}
				}
				// setData takes an ArrayList, so the lookup must return one for this cast to
				// succeed.
				bankAdapter.setData((ArrayList) list);
			}
		}

	}

	/**
	 * Loads every province; the passed province is matched by id with ==.
	 */
	private final class ProvinceLoadTask extends AsyncTask
	{

		private ProvinceLoadTask()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			BankNameLookup openHelper = new BankNameLookup(getApplicationContext());
			List<ProvinceInfo> list = AppManager.INSTANCE.openDatabase(openHelper).getProvinceList();
			return list;
		}

		@Override
		protected final void onPostExecute(Object param)
		{
			List<ProvinceInfo> list = (List<ProvinceInfo>) param;
			super.onPostExecute(list);
			if (param != null)
			{
				if (selectedItem != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						if (((ProvinceInfo) selectedItem).getId() == list.get(i).getId())
						{
							list.get(i).markSelected();
							break;
						}
					}
				}
				bankAdapter.setData((ArrayList) list);
			}
		}

	}

	/**
	 * Loads every bank; the passed bank is matched by id with ==, and only the first match is
	 * marked.
	 */
	private final class BankLoadTask extends AsyncTask
	{

		private BankLoadTask()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			BankNameLookup openHelper = new BankNameLookup(getApplicationContext());
			List<BankInfo> list = AppManager.INSTANCE.openDatabase(openHelper).getBankList();
			return list;
		}

		@Override
		protected final void onPostExecute(Object param)
		{
			List<BankInfo> list = (List<BankInfo>) param;
			super.onPostExecute(list);
			if (param != null)
			{
				if (selectedItem != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						if (((BankInfo) selectedItem).getId() == list.get(i).getId())
						{
							list.get(i).markSelected();
							break;
						}
					}
				}
				bankAdapter.setData((ArrayList) list);
			}
		}

	}
}
