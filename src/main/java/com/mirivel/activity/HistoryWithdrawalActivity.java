/*
 * Shows a paged list of withdrawal records, loading the first page on create and each later page
 * when the user reaches the list bottom during a touch scroll or fling. HistoryLoadTask fetches a
 * page in the background and, on success, appends it to the shared records list and advances
 * pageIndex and totalCount. LoadMoreScrollListener compares records.size() with totalCount and
 * checks the loading and loadFinished flags before starting another task. A response code of 29
 * opens screen 5 for a result, and tapping a record with status 6 opens screen 86.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.WithdrawalRecordAdapter;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.WithdrawalPage;
import com.mirivel.model.WithdrawalRecord;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;

import org.json.JSONException;

public class HistoryWithdrawalActivity extends ExActivity
{
  /**
   * Single list that every load appends to and that the adapter displays; the scroll listener and
   * the click listener both index into it.
   */
  ArrayList<WithdrawalRecord> records;
  private WithdrawalRecordAdapter adapter;
  LinearLayout loadMoreBar;
  LinearLayout loadMoreEmptyBar;
  private ImageView backButton;
  private ListView listView;
  /**
   * Last state reported by onScrollStateChanged, read by onScroll to ignore bottom hits that
   * happen while the list is idle.
   */
  int scrollState;
  /**
   * Set when a scroll-triggered load starts and cleared in onResult, so only one scroll-triggered
   * request runs at a time.
   */
  boolean loading;
  View footerView;
  /**
   * Total reported by the server; it stays 0 until the first successful page, so no scroll load
   * can start before then.
   */
  int totalCount = 0;
  /**
   * Number of pages loaded so far; requests ask for pageIndex + 1, so the first request asks for
   * page "1".
   */
  private int pageIndex = 0;
  private String gmtStart;
  private String gmtEnd;
  /**
   * Set after every load or cancel and cleared only once the list is scrolled away from the
   * bottom, so the user must leave the bottom before another load can start.
   */
  boolean loadFinished = false;
  private ApiService api;

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // 2336 is the request code used when a page returns code 29; on result 2320 the next page is
    // fetched and appended, since records is not cleared.
    if ((requestCode == 2336) && (resultCode == 2320))
      new HistoryLoadTask(this, true).execute();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.historywithdrawal);
    ((TextView)findViewById(R.id.tv_title)).setText("实时到账提款记录");
    this.backButton = findViewById(R.id.img_back);
    this.backButton.setOnClickListener(new BackClickListener(this));
    this.listView = findViewById(R.id.myList);
    // The footer starts hidden. It is added before setAdapter, which older ListView
    // versions require for footers.
    this.footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
    this.footerView.setVisibility(View.GONE);
    this.listView.setFooterDividersEnabled(false);
    this.listView.addFooterView(this.footerView);
    this.loadMoreBar = findViewById(R.id.llyLoadMoreBar);
    this.loadMoreEmptyBar = findViewById(R.id.llyLoadMoreNull);
    this.records = new ArrayList<WithdrawalRecord>();
    this.adapter = new WithdrawalRecordAdapter(this);
    this.adapter.setListView(this.listView);
    this.adapter.setRecords(this.records);
    this.listView.setAdapter(this.adapter);
    this.listView.setOnScrollListener(new LoadMoreScrollListener(this));
    this.listView.setOnItemClickListener(new RecordClickListener(this));
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.gmtStart = extras.getString("gmt_start");
      this.gmtEnd = extras.getString("gmt_end");
    }

    new HistoryLoadTask(this, true).execute();

  }

  final class HistoryLoadTask extends ActivityTask
  {
    public HistoryLoadTask(Activity activity, boolean show)
    {
      super(activity, show);
    }

    private WithdrawalPage fetchPage()
    {
      if (HistoryWithdrawalActivity.this.api == null)
      {
        HistoryWithdrawalActivity.this.api = new ApiClient();
      }
      WithdrawalPage page = null;
      try {
        // gmtEnd is passed before gmtStart; the page size is fixed at "20". If either exception is
        // thrown it is printed and null is returned, which onResult reports as a load failure.
        page = HistoryWithdrawalActivity.this.api.queryWithdrawals("", HistoryWithdrawalActivity.this.gmtEnd, HistoryWithdrawalActivity.this.gmtStart, (HistoryWithdrawalActivity.this.pageIndex + 1) + "", "20", "");
      }
      catch (JSONException e) {
        e.printStackTrace();
      } catch (ApiException e) { e.printStackTrace(); }
      return page;
    }

    @Override
    public final void onResult(Object result)
    {
      WithdrawalPage page = (WithdrawalPage)result;
      HistoryWithdrawalActivity.this.loading = false;
      // A null page covers both a thrown exception and a missing response.
      if ((page == null) || (page.code == -1)) {
        AppManager.showToast(getString(R.string.load_fail));
      }
      else if (page.code == 0) {
        // pageIndex advances only on this path, so a failed or rejected request is retried later
        // with the same page number.
        if (page.getRecords() != null) {
          for (int i = 0; i < page.getRecords().size(); i++) {
            HistoryWithdrawalActivity.this.records.add(page.getRecords().get(i));
          }
          HistoryWithdrawalActivity.this.adapter.setRecords(HistoryWithdrawalActivity.this.records);
          HistoryWithdrawalActivity.this.totalCount = page.getTotalCount();
          HistoryWithdrawalActivity.this.pageIndex = (1 + HistoryWithdrawalActivity.this.pageIndex);
        }
      } else if (page.code == 29) {
        // The record list is left unchanged; the load is repeated from onActivityResult when
        // screen 5 returns 2320.
        AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
      } else {
        AppManager.showToast(page.msg);
      }
      // Runs for every outcome, so the bottom bar switches from the loading indicator to the empty
      // bar even after a failure.
      HistoryWithdrawalActivity.this.loadFinished = true;
      HistoryWithdrawalActivity.this.loadMoreBar.setVisibility(View.GONE);
      HistoryWithdrawalActivity.this.loadMoreEmptyBar.setVisibility(View.VISIBLE);
    }

    public final Object doInBackground(Object[] params) {
      return fetchPage();
    }

    /**
     * Restores the same bar state as the end of onResult.
     */
    public final void onCancelled() {
      HistoryWithdrawalActivity.this.loadFinished = true;
      HistoryWithdrawalActivity.this.loadMoreBar.setVisibility(View.GONE);
      HistoryWithdrawalActivity.this.loadMoreEmptyBar.setVisibility(View.VISIBLE);
    }
  }

  static final class BackClickListener
          implements View.OnClickListener
  {
    final HistoryWithdrawalActivity activity;

    BackClickListener(HistoryWithdrawalActivity activity)
    {
      this.activity = activity;
    }

    public final void onClick(View v)
    {
      activity.finish();
    }
  }

  static final class LoadMoreScrollListener
          implements AbsListView.OnScrollListener
  {
    final HistoryWithdrawalActivity activity;

    LoadMoreScrollListener(HistoryWithdrawalActivity activity)
    {
      this.activity = activity;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
      // Example: with totalCount 45 and 40 records loaded, loading is still possible; at 45
      // records this block is skipped entirely.
      if (activity.records.size() < activity.totalCount) {
        boolean atBottom;
        // totalItemCount includes the footer, so with 40 records and the footer (41 items), first
        // visible 30 and 11 visible gives 41 >= 41, which counts as the bottom.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
          atBottom = true;
        } else {
          atBottom = false;
        }
        // A load starts only during a touch scroll or fling.
        if (atBottom && activity.scrollState != SCROLL_STATE_IDLE) {
          if ((!activity.loading) && (!activity.loadFinished)) {
            activity.loading = true;
            activity.footerView.setVisibility(View.VISIBLE);
            activity.loadMoreBar.setVisibility(View.VISIBLE);
            activity.loadMoreEmptyBar.setVisibility(View.GONE);
            activity.new HistoryLoadTask(activity, false).execute();
          }
        }
        // Clearing the flag here makes a later return to the bottom start the next load.
        if (!atBottom)
          activity.loadFinished = false;
      }
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
      // Stored on the activity so that onScroll can tell user scrolling from layout-driven scroll
      // callbacks.
      activity.scrollState = scrollState;
    }
  }

  static final class RecordClickListener
          implements AdapterView.OnItemClickListener
  {
    final HistoryWithdrawalActivity activity;

    RecordClickListener(HistoryWithdrawalActivity activity)
    {
      this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The position indexes records directly; the load-more footer after them opens nothing.
      // Only records with status 6 open screen 86, passing their order number.
      if (position >= activity.records.size()) {
        return;
      }
      WithdrawalRecord record = activity.records.get(position);
      if (record.getStatus() == 6) {
        Bundle bundle = new Bundle();
        bundle.putString("order_no", activity.records.get(position).getOrderNo());
        AppManager.INSTANCE.goToActivity(86, bundle);
      }
    }
  }
}
