/*
 * Lists the account's bill entries between the gmt_start and gmt_end dates from the launching
 * intent, 20 at a time. BillLoadTask asks ApiService.getBillPage for page pageIndex + 1, appends
 * the returned items to the shared bills list, records totalCount and advances pageIndex. The
 * scroll listener starts the next page only while bills holds fewer items than totalCount, the
 * user is scrolling, and isLoading and loadDone are both clear. A code 29 reply starts screen 5
 * for request 2336, and a 2320 result loads again with a dialog.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.BillAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.BillItem;
import com.mirivel.model.BillPage;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;

import org.json.JSONException;

public class AccountFind2Activity extends ExActivity {
	private ImageView backButton;
	private ListView listView;
	LinearLayout loadMoreBar;
	LinearLayout loadMoreNull;
	
	View footerView;
	boolean isLoading;
	int scrollState;
	/**
	 * Stays 0 until the first page arrives, so no scroll load can start before then.
	 */
	int totalCount = 0;
	
	private ApiService apiService;
	ArrayList<BillItem> bills;
	private BillAdapter adapter;
	private String startDate;
	private String endDate;
	/**
	 * Number of pages already appended; the next request asks for pageIndex + 1.
	 */
	private int pageIndex = 0;
	
	/**
	 * Set after every finished or cancelled load and cleared only when the list end scrolls out of
	 * view, so each arrival at the bottom fetches at most one page.
	 */
	boolean loadDone = false;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2336 && resultCode == 2320) {
			new BillLoadTask(this, true).execute();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_find2);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			startDate = bundle.getString("gmt_start");
			endDate = bundle.getString("gmt_end");
		}
		
		TextView title = findViewById(R.id.tv_title);
		title.setText("账户帐务明细");
		
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountFind2Activity.this.finish();
			}
		});

		listView = findViewById(R.id.myList);
		listView.setDivider(null);
		// The footer starts hidden and is shown only when a scroll load begins.
		footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
		footerView.setVisibility(View.GONE);
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(footerView);
		loadMoreBar = findViewById(R.id.llyLoadMoreBar);
		loadMoreNull = findViewById(R.id.llyLoadMoreNull);
		bills = new ArrayList<BillItem>();
		
		adapter = new BillAdapter(this);
		adapter.setListView(listView);
		adapter.setBills(bills);
		listView.setAdapter(adapter);

		
		adapter = new BillAdapter(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (bills.size() < totalCount) {
					// True once the last visible row reaches totalItemCount, which counts the
					// footer too.
					boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
					// Requiring movement keeps layout passes from starting a load.
					if (loadMore && scrollState != SCROLL_STATE_IDLE && !isLoading && !loadDone) {
						isLoading = true;
						footerView.setVisibility(View.VISIBLE);
						loadMoreBar.setVisibility(View.VISIBLE);
						loadMoreNull.setVisibility(View.GONE);
						new BillLoadTask(AccountFind2Activity.this, false).execute();
					}
					
					if (!loadMore) {
						loadDone = false;
					}
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AccountFind2Activity.this.scrollState = scrollState;
			}
		});

		new BillLoadTask(this, true).execute();
	}
	
	final class BillLoadTask extends ActivityTask {
		public BillLoadTask(Activity activity, boolean showDialog) {
			super(activity, showDialog);
		}
		
		@Override
		public Object doInBackground(Object[] params) {
			return loadBills();
		}
		
		@Override
		public void onResult(Object result){
			BillPage billPage = (BillPage) result;
			if (billPage != null && billPage.code != -1) {
				if (billPage.code == 0) {
					if(billPage.getBills() != null) {
						for(int i = 0; i < billPage.getBills().size(); i++) {
							bills.add(billPage.getBills().get(i));
						}
						adapter.setBills(bills);
						totalCount = billPage.getTotalCount();
						// pageIndex advances only when the page has a bill list. With totalCount
						// 45, pages 1, 2 and 3 give 20 + 20 + 5 items, and then the size check
						// stops loading.
						pageIndex++;
					}
				} else if (billPage.code == 29) { // 重新登录
					AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
				} else {
					AppManager.showToast(billPage.msg);
				}
			} else {
				AppManager.showToast(getString(R.string.load_fail));
			}
			// This runs for every outcome, so after a failed load the list end must scroll out and
			// back before another try.
			loadDone = true;
			isLoading = false;
			loadMoreBar.setVisibility(View.GONE);
			loadMoreNull.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onCancelled() {
			loadDone = true;
			loadMoreBar.setVisibility(View.GONE);
			loadMoreNull.setVisibility(View.VISIBLE);
		}
			
		private BillPage loadBills()
		{

			BillPage billPage = null;
			if (apiService == null)
				apiService = new ApiClient();
			
			try {
				// Page numbers start at 1, and the page size is fixed at 20.
				billPage = apiService.getBillPage(
						"" + AppManager.INSTANCE.getUser().getUserId(),
						startDate,
						endDate,
						"" + (pageIndex + 1),
						"" + 20);	
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return billPage;
		}
	}
}
