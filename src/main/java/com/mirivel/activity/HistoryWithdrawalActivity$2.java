package com.mirivel.activity;

import android.widget.AbsListView;

final class HistoryWithdrawalActivity$2
        implements AbsListView.OnScrollListener
{
    final HistoryWithdrawalActivity activity;

    HistoryWithdrawalActivity$2(HistoryWithdrawalActivity paramHistoryWithdrawalActivity)
    {
        activity = paramHistoryWithdrawalActivity;
    }

    public final void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
    {
        // More is loaded only while fewer records are held than the server reported.
        // totalItemCount also counts the footer.
        if (activity.records.size() < activity.totalCount) {
            boolean bool;
            if (paramInt1 + paramInt2 >= paramInt3) {
                bool = true;
            } else {
                bool = false;
            }
            // 0 is SCROLL_STATE_IDLE, so a load starts only during a touch scroll or fling.
            if (bool && activity.scrollState != 0) {
                if ((!activity.loading) && (!activity.loadFinished)) {
                    activity.loading = true;
                    activity.footerView.setVisibility(0);
                    activity.loadMoreBar.setVisibility(0);
                    activity.loadMoreEmptyBar.setVisibility(8);
                    activity.new HistoryLoadTask(activity, false).execute();
                }
            }
            // Moving away from the bottom clears loadFinished, so reaching the bottom again can
            // load the next page.
            if (!bool)
                activity.loadFinished = false;
        }
    }

    public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
    {
        activity.scrollState = paramInt;
    }
}
