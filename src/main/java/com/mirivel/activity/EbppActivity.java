/*
 * Shows a one-level picker list for a billing region or company and returns the tapped entry to
 * the caller. onCreate reads the extras, wires the back button and the list, then starts one of
 * three background tasks chosen by type: 0 loads provinces, 1 loads the cities of the given
 * province, and 2 loads the companies for the given province and city. Each task fills the shared
 * items list, and for companies the parallel codes list, then hands it to the adapter. A tap on a
 * row sends that row back with result code 368 and closes the screen.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.AreaAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.CityList;
import com.mirivel.model.CompanyList;
import com.mirivel.model.ProvinceListResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;

import org.json.JSONException;

public class EbppActivity extends ExActivity {
	private ImageView backButton;
	private ListView listView;
	/**
	 * Shared by all three tasks and created lazily by whichever task runs first.
	 */
	private ApiService api;
	private AreaAdapter areaAdapter;
	/**
	 * Rows shown in the list, replaced wholesale by each successful load; the clicked position
	 * indexes into it.
	 */
	ArrayList<Object> items;
	/**
	 * Filled only for companies, in the same order as items, so codes.get(position) is the code of
	 * the tapped company.
	 */
	ArrayList<String> codes;
	/**
	 * Selects which list loads and what a click returns: 0 provinces, 1 cities, 2 companies; any
	 * other value loads nothing.
	 */
	int type = 0;
	private String bizType = "electric";
	/**
	 * Defaults kept when the extras omit these keys; province and city are sent as query values
	 * for the city and company loads.
	 */
	private String province = "省份";
	private String city = "城市";
	private String title = "标题";
	private String isSelect = "已选中行";
	/**
	 * Set anew before each company request and returned with a picked company, so the caller
	 * receives the key of the request that produced the list.
	 */
	String uniqueKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebpp);
		// Without extras every field keeps its default, which means a province load for the
		// default bizType.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// title, type and biz_type are read without a containsKey check, so a missing title or
			// biz_type becomes null and a missing type becomes 0.
			title = bundle.getString("title");
			type = bundle.getInt("type");
			bizType = bundle.getString("biz_type");
			if (bundle.containsKey("province")) {
				this.province = bundle.getString("province");
			}
			if (bundle.containsKey("city")) {
				this.city = bundle.getString("city");
			}
			if (bundle.containsKey("isSelect")) {
				this.isSelect = bundle.getString("isSelect");
			}
		}
		((TextView) findViewById(R.id.tv_title)).setText(title);

		this.backButton = findViewById(R.id.img_back);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				EbppActivity.this.finish();
			}
		});
		this.listView = findViewById(R.id.myList);
		this.listView.setDivider(null);
		// The footer is hidden with GONE and added before setAdapter, which older platform
		// versions require.
		View footer = LayoutInflater.from(this).inflate(R.layout.load_null_footer20, null);
		footer.setVisibility(View.GONE);
		this.listView.setFooterDividersEnabled(false);
		this.listView.addFooterView(footer);
		this.areaAdapter = new AreaAdapter(this);
		this.areaAdapter.setListView(this.listView);
		this.listView.setAdapter(this.areaAdapter);
		// Passes the caller's selected-row value to the adapter before any rows arrive.
		this.areaAdapter.setSelectedItem(isSelect);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent,
										  View view, int position, long id) {
				Intent intent = new Intent();
				// The tapped row's toString goes back under the "date" key for every type.
				intent.putExtra("date", items.get(position).toString());
				if (type == 2) {
					intent.putExtra("uniqu_key", uniqueKey);
					intent.putExtra("code", codes.get(position));
				}
				// The back button finishes without setting a result, so only a row tap yields
				// result code 368.
				EbppActivity.this.setResult(368, intent);
				EbppActivity.this.finish();
			}
		});
		if (type == 0) {
			new ProvinceListTask(this).execute();
		} else if (type == 1) {
			new CityListTask(this).execute();
		} else if (type == 2) {
			new CompanyListTask(this).execute();
		}
	}

	/**
	 * Loads companies for bizType, province and city off the main thread and shows them in the
	 * list.
	 */
	private final class CompanyListTask extends ActivityTask {
		public CompanyListTask(Activity activity) {
			super(activity, true);
		}

		private CompanyList loadCompanyList() {
			if (EbppActivity.this.api == null) {
				EbppActivity.this.api = new ApiClient();
			}
			CompanyList companyList = null;
			try {
				// A fresh key is made for each request; it is sent with the query and kept for the
				// click handler.
				EbppActivity.this.uniqueKey = AppManager.generateOrderNo();
				companyList = EbppActivity.this.api.getCompanyList(
						EbppActivity.this.bizType, EbppActivity.this.province,
						EbppActivity.this.city, EbppActivity.this.uniqueKey);
			} catch (JSONException e) {
				// A JSON or API failure leaves companyList null, which onResult reports as a load
				// failure.
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return companyList;
		}

		@Override
		public final void onResult(Object result) {
			CompanyList companyList = (CompanyList) result;
			// A null result and code -1 both show the generic load-fail toast; code 0 fills the
			// list, code 29 opens activity 5 with request code 2336, and any other code shows the
			// server message.
			if ((companyList != null) && (companyList.code != -1)) {
				if (companyList.code == 0) {
					int count = companyList.getCompanys().size();
					EbppActivity.this.items = new ArrayList();
					for (int j = 0; j < count; j++) {
						EbppActivity.this.items.add(companyList
								.getCompanys().get(j));
					}
					EbppActivity.this.codes = new ArrayList();
					for (int k = 0; k < count; k++) {
						// Assumes the codes list is at least as long as the company list; for
						// example, 3 companies need 3 codes, with index k pairing with items index
						// k.
						EbppActivity.this.codes.add(companyList
								.getCompanysCodes().get(k));
					}
					// setItems replaces whatever the adapter showed before.
					EbppActivity.this.areaAdapter
							.setItems(EbppActivity.this.items);
				} else if (companyList.code == 29) {
					AppManager.INSTANCE.goToActivity(5, new Bundle(), 2336);
				} else {
					AppManager.showToast(companyList.msg);
				}
			} else {
				AppManager.showToast(
						EbppActivity.this.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadCompanyList();
		}
	}

	/**
	 * Same flow as the company task but filtered only by bizType and province, and no codes are
	 * kept, so a city click returns just the row text.
	 */
	private final class CityListTask extends ActivityTask {
		public CityListTask(Activity activity) {
			super(activity, true);
		}

		private CityList loadCityList() {
			if (EbppActivity.this.api == null) {
				EbppActivity.this.api = new ApiClient();
			}
			CityList cityList = null;
			try {
				cityList = EbppActivity.this.api.getCityList(
						EbppActivity.this.bizType, EbppActivity.this.province);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return cityList;
		}

		@Override
		public final void onResult(Object result) {
			CityList cityList = (CityList) result;
			if ((cityList != null) && (cityList.code != -1)) {
				if (cityList.code == 0) {
					int count = cityList.getCitys().size();
					EbppActivity.this.items = new ArrayList();
					for (int j = 0; j < count; j++) {
						EbppActivity.this.items.add(cityList.getCitys()
								.get(j));
					}
					EbppActivity.this.areaAdapter
							.setItems(EbppActivity.this.items);
				} else if (cityList.code == 29) {
					AppManager.INSTANCE
							.goToActivity(5, new Bundle(), 2336);
				} else {
					AppManager.showToast(cityList.msg);
				}
			} else {
				AppManager.showToast(
						EbppActivity.this.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadCityList();
		}
	}

	/**
	 * Only bizType is sent; the handling of codes 0, -1, 29 and others matches the other two
	 * tasks.
	 */
	private final class ProvinceListTask extends ActivityTask {
		public ProvinceListTask(Activity activity) {
			super(activity, true);
		}

		private ProvinceListResponse loadProvinceList() {
			if (EbppActivity.this.api == null) {
				EbppActivity.this.api = new ApiClient();
			}
			ProvinceListResponse provinceList = null;
			try {
				provinceList = EbppActivity.this.api
						.getProvinceList(EbppActivity.this.bizType);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return provinceList;
		}

		@Override
		public final void onResult(Object result) {
			ProvinceListResponse provinceList = (ProvinceListResponse) result;
			if ((provinceList != null)
					&& (provinceList.code != -1)) {
				if (provinceList.code == 0) {
					int count = provinceList.getProvinces().size();
					EbppActivity.this.items = new ArrayList();
					for (int j = 0; j < count; j++) {
						EbppActivity.this.items
								.add(provinceList.getProvinces()
										.get(j));
					}
					EbppActivity.this.areaAdapter
							.setItems(EbppActivity.this.items);
				} else if (provinceList.code == 29) {
					AppManager.INSTANCE.goToActivity(5, new Bundle(),
							2336);
				} else {
					AppManager.showToast(provinceList.msg);
				}
			} else {
				AppManager.showToast(
						EbppActivity.this.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadProvinceList();
		}
	}
}
