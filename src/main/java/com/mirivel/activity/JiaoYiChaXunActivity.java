/*
 * Shows a paged list of transactions for the date range given in the gmt_start and gmt_end extras.
 * onCreate sets up a ListView with a load-more footer and runs the first LoadTransactionsTask. The
 * scroll listener starts further page loads when the list is dragged to the bottom. The listener
 * and the task coordinate through shared fields: items, totalCount, pageIndex, loading, reachedEnd
 * and scrollState.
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
import com.mirivel.adapter.TransactionAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.TransactionItem;
import com.mirivel.model.TransactionPage;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;

import org.json.JSONException;

public class JiaoYiChaXunActivity extends ExActivity {

	private ApiService apiService;

	private ImageView backButton;

	/**
	 * Both dates stay null when the intent has no extras, and are passed to the query unchanged.
	 */
	private String startDate;
	private String endDate;

	private ListView listView;
	private TransactionAdapter adapter;
	/**
	 * The same list instance is given to the adapter; pages are appended to it in place.
	 */
	ArrayList<TransactionItem> items;
	View footerView;
	LinearLayout loadMoreBar;
	LinearLayout loadMoreNull;
	/**
	 * Stays 0 until a page succeeds, so the scroll listener does nothing before the first result.
	 */
	int totalCount = 0;
	private int pageIndex = 0;
	boolean loading;
	boolean reachedEnd = false;
	int scrollState;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// back from the login screen opened with request code 2336
		case 2336:
			switch (resultCode) {
			case 2320:
				// pageIndex is not reset here, so the reload asks for the next page and appends
				// it.
				new LoadTransactionsTask(this, true).execute();
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoyichaxun);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			startDate = extras.getString("gmt_start");
			endDate = extras.getString("gmt_end");
		}

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText("交易查询");

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = findViewById(R.id.myList);
		listView.setDivider(null);

		// Create Footer
		footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
		footerView.setVisibility(View.GONE);
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(footerView);

		loadMoreBar = findViewById(R.id.llyLoadMoreBar);
		loadMoreNull = findViewById(R.id.llyLoadMoreNull);

		items = new ArrayList<TransactionItem>();
		adapter = new TransactionAdapter(this);
		adapter.setListView(listView);
		adapter.setData(items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				JiaoYiChaXunActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging continues only while fewer items are held than the server total. For
				// example, with a total of 45 and pages of 20, loads stop once 45 items are
				// present. The bottom check counts the footer: with 20 rows plus the footer, first
				// visible 12 and 9 visible gives 21 >= 21.
				if (items.size() < totalCount) {
					// check if we reached the bottom of the list
					boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

					// Loads start only while the list is being scrolled, not when it is idle.
					// loading and reachedEnd stop a second request while one is in flight or just
					// finished.
					if (loadMore && scrollState != SCROLL_STATE_IDLE) {
						if (!loading && !reachedEnd) {
							loading = true;
							footerView.setVisibility(View.VISIBLE);
							loadMoreBar.setVisibility(View.VISIBLE);
							loadMoreNull.setVisibility(View.GONE);
							new LoadTransactionsTask(JiaoYiChaXunActivity.this, false).execute();
						}
					}

					// Scrolling away from the bottom re-arms reachedEnd, so each further page
					// needs a fresh drag to the end.
					if (!loadMore) {
						reachedEnd = false;
					}
				}
			}
		});

		new LoadTransactionsTask(this, true).execute();
	}

	final class LoadTransactionsTask extends ActivityTask {

		public LoadTransactionsTask(Activity context, boolean indeterminate) {
			super(context, indeterminate);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadPage();
		}

		private TransactionPage loadPage() {
			TransactionPage page = null;
			if (apiService == null)
				apiService = new ApiClient();
			try {
				// The page number is 1-based (pageIndex + 1) with 20 rows per page. pageIndex is
				// read on the background thread.
				page = apiService.queryTransactions(startDate, endDate, "" + (pageIndex + 1), "20");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e1) {
				e1.printStackTrace();
			}
			return page;
		}

		@Override
		public final void onResult(Object result) {
			final TransactionPage tp = (TransactionPage) result;
			loading = false;

			if (tp != null && tp.code != -1) {
				if (tp.code == 0) {
					if (tp.getItems() != null) {
						for (int i = 0; i < tp.getItems().size(); i++) {
							items.add(tp.getItems().get(i));
						}
						// pageIndex advances only on code 0 with a non-null item list, so a failed
						// load asks for the same page again next time.
						adapter.setData(items);
						totalCount = tp.getTotalCount();
						pageIndex++;
					}
				} else if (tp.code == 29) {
					// session expired: log in again
					AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
				} else {
					AppManager.INSTANCE.showToast(tp.msg);
				}
			} else {
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}

			// Every result, success or failure, marks the end as reached and swaps the spinner bar
			// for the empty-state bar.
			reachedEnd = true;
			loadMoreBar.setVisibility(View.GONE);
			loadMoreNull.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onCancelled() {
			reachedEnd = true;
			loadMoreBar.setVisibility(View.GONE);
			loadMoreNull.setVisibility(View.VISIBLE);
		}
	}
}
