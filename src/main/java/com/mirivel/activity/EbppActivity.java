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

/**
 * Picks one entry from a province, city or company list, chosen by the "type" extra, and returns
 * it to the caller with result code 368.
 */
public class EbppActivity extends ExActivity {
	private ImageView backButton;
	private ListView listView;
	private ApiService api;
	private AreaAdapter areaAdapter;
	ArrayList<Object> items;
	ArrayList<String> codes;
	int type = 0;
	private String bizType = "electric";
	private String province = "省份";
	private String city = "城市";
	private String title = "标题";
	private String isSelect = "已选中行";
	String uniqueKey = "";

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.ebpp);
		// When extras exist, title, type and biz_type are always overwritten: a missing title or
		// biz_type becomes null and a missing type becomes 0, the province list. Province, city
		// and isSelect keep their defaults unless their keys are present.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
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
			public final void onClick(View paramView) {
				EbppActivity.this.finish();
			}
		});
		this.listView = findViewById(R.id.myList);
		this.listView.setDivider(null);
		LayoutInflater localLayoutInflater = LayoutInflater.from(this);
		// The footer is hidden with GONE (8) and added before setAdapter, which older platform
		// versions require.
		View localView = localLayoutInflater.inflate(R.layout.load_null_footer20, null);
		localView.setVisibility(View.GONE);
		this.listView.setFooterDividersEnabled(false);
		this.listView.addFooterView(localView);
		this.areaAdapter = new AreaAdapter(this);
		this.areaAdapter.setListView(this.listView);
		this.listView.setAdapter(this.areaAdapter);
		// The selected row is set before any items arrive.
		this.areaAdapter.setSelectedItem(isSelect);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> paramAdapterView,
										  View paramView, int paramInt, long paramLong) {
				Intent localIntent = new Intent();
				// No header views are added, so the click position indexes items and codes
				// directly; adding a header would shift every lookup.
				localIntent.putExtra("date", items.get(paramInt).toString());
				// codes is only filled by the company list, so it is read only for type 2.
				if (type == 2) {
					localIntent.putExtra("uniqu_key", uniqueKey);
					localIntent.putExtra("code", codes.get(paramInt));
				}
				EbppActivity.this.setResult(368, localIntent);
				EbppActivity.this.finish();
			}
		});
		// Any type other than 0, 1 or 2 loads nothing and leaves the list empty.
		if (type == 0) {
			new ProvinceListTask(this).execute();
		} else if (type == 1) {
			new CityListTask(this).execute();
		} else if (type == 2) {
			new AreaListTask(this).execute();
		}
	}

	private final class AreaListTask extends ActivityTask {
		public AreaListTask(Activity paramActivity) {
			super(paramActivity, true);
		}

		private CompanyList getAreaListTask() {
			if (EbppActivity.this.api == null) {
				EbppActivity.this.api = new ApiClient();
			}
			CompanyList localCompanyList = null;
			try {
				EbppActivity localEbppActivity = EbppActivity.this;
				AppManager localAppManager = AppManager.INSTANCE;
				// A fresh key is made for every request and stored before the call, so the key
				// returned on click is the one this company list was fetched with.
				localEbppActivity.uniqueKey = AppManager.generateOrderNo();
				localCompanyList = EbppActivity.this.api.getCompanyList(
						EbppActivity.this.bizType, EbppActivity.this.province,
						EbppActivity.this.city, EbppActivity.this.uniqueKey);
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			} catch (ApiException localApiException) {
				localApiException.printStackTrace();
			}
			return localCompanyList;
		}

		@Override
		public final void onResult(Object paramObject) {
			CompanyList localCompanyList = (CompanyList) paramObject;
			// A null response from a caught exception and a code of -1 both show the generic load
			// failure.
			if ((localCompanyList != null) && (localCompanyList.code != -1)) {
				if (localCompanyList.code == 0) {
					int i = localCompanyList.getCompanys().size();
					EbppActivity.this.items = new ArrayList();
					for (int j = 0; j < i; j++) {
						EbppActivity.this.items.add(localCompanyList
								.getCompanys().get(j));
					}
					EbppActivity.this.codes = new ArrayList();
					// Codes are copied using the company count, so the codes list must have at
					// least as many entries as the companies list.
					for (int k = 0; k < i; k++) {
						EbppActivity.this.codes.add(localCompanyList
								.getCompanysCodes().get(k));
					}
					EbppActivity.this.areaAdapter
							.setItems(EbppActivity.this.items);
				} else if (localCompanyList.code == 29) {
					// Code 29 opens screen 5 with request code 2336 instead of showing the list.
					AppManager.INSTANCE.goToActivity(5, new Bundle(), 2336);
				} else {
					AppManager localAppManager1 = AppManager.INSTANCE;
					AppManager.showToast(localCompanyList.msg);
				}
			} else {
				AppManager localAppManager2 = AppManager.INSTANCE;
				AppManager.showToast(
						EbppActivity.this.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] paramVarArgs) {
			return getAreaListTask();
		}
	}

	private final class CityListTask extends ActivityTask {
		public CityListTask(Activity paramActivity) {
			super(paramActivity, true);
		}

		/**
		 * Same flow as the company task, but only the business type and province are sent.
		 */
		private CityList getCityListTask() {
			if (EbppActivity.this.api == null) {
				EbppActivity.this.api = new ApiClient();
			}
			Object localObject = null;
			try {
				localObject = EbppActivity.this.api.getCityList(
						EbppActivity.this.bizType, EbppActivity.this.province);
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			} catch (ApiException localApiException) {
				localApiException.printStackTrace();
			}
			return (CityList) localObject;
		}

		@Override
		public final void onResult(Object paramObject) {
			CityList localCityList = (CityList) paramObject;
			if ((localCityList != null) && (localCityList.code != -1)) {
				if (localCityList.code == 0) {
					int i = localCityList.getCitys().size();
					EbppActivity.this.items = new ArrayList();
					for (int j = 0; j < i; j++) {
						EbppActivity.this.items.add(localCityList.getCitys()
								.get(j));
					}
					EbppActivity.this.areaAdapter
							.setItems(EbppActivity.this.items);
				} else if (localCityList.code == 29) {
					AppManager.INSTANCE
							.goToActivity(5, new Bundle(), 2336);
				} else {
					AppManager localAppManager = AppManager.INSTANCE;
					AppManager.showToast(localCityList.msg);
				}
			} else {
				AppManager localAppManager = AppManager.INSTANCE;
				AppManager.showToast(
						EbppActivity.this.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] paramVarArgs) {
			return getCityListTask();
		}
	}

	private final class ProvinceListTask extends ActivityTask {
		public ProvinceListTask(Activity paramActivity) {
			super(paramActivity, true);
		}

		/**
		 * Only the business type is sent.
		 */
		private ProvinceListResponse getProvinceListTask() {
			if (EbppActivity.this.api == null) {
				EbppActivity.this.api = new ApiClient();
			}
			Object localObject = null;
			try {
				localObject = EbppActivity.this.api
						.getProvinceList(EbppActivity.this.bizType);
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			} catch (ApiException localApiException) {
				localApiException.printStackTrace();
			}
			return (ProvinceListResponse) localObject;
		}

		@Override
		public final void onResult(Object paramObject) {
			ProvinceListResponse localProvinceListResponse = (ProvinceListResponse) paramObject;
			if ((localProvinceListResponse != null)
					&& (localProvinceListResponse.code != -1)) {
				if (localProvinceListResponse.code == 0) {
					int i = localProvinceListResponse.getProvinces().size();
					EbppActivity.this.items = new ArrayList();
					for (int j = 0; j < i; j++) {
						EbppActivity.this.items
								.add(localProvinceListResponse.getProvinces()
										.get(j));
					}
					EbppActivity.this.areaAdapter
							.setItems(EbppActivity.this.items);
				} else if (localProvinceListResponse.code == 29) {
					AppManager.INSTANCE.goToActivity(5, new Bundle(),
							2336);
				} else {
					AppManager localAppManager = AppManager.INSTANCE;
					AppManager.showToast(localProvinceListResponse.msg);
				}
			} else {
				AppManager localAppManager = AppManager.INSTANCE;
				AppManager.showToast(
						EbppActivity.this.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] paramVarArgs) {
			return getProvinceListTask();
		}
	}
}
