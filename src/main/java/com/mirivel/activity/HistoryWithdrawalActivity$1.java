package com.mirivel.activity;

import android.view.View;

final class HistoryWithdrawalActivity$1
        implements View.OnClickListener
{
    final HistoryWithdrawalActivity activity;

    HistoryWithdrawalActivity$1(HistoryWithdrawalActivity paramHistoryWithdrawalActivity)
    {
        activity = paramHistoryWithdrawalActivity;
    }

    /**
     * The back arrow closes this screen without setting a result.
     */
    public final void onClick(View paramView)
    {
        activity.finish();
    }
}
