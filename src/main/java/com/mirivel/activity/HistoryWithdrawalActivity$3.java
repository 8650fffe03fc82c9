package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mirivel.model.WithdrawalRecord;
import com.mirivel.util.AppManager;

final class HistoryWithdrawalActivity$3
        implements AdapterView.OnItemClickListener
{
    final HistoryWithdrawalActivity activity;

    HistoryWithdrawalActivity$3(HistoryWithdrawalActivity paramHistoryWithdrawalActivity)
    {
        activity = paramHistoryWithdrawalActivity;
    }

    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        // The position indexes records directly; the load-more footer after them opens nothing.
        // Only records with status 6 open screen 86, passing their order number.
        if (paramInt >= activity.records.size()) {
            return;
        }
        WithdrawalRecord localWithdrawalRecord = activity.records.get(paramInt);
        if (localWithdrawalRecord.getStatus() == 6) {
            Bundle localBundle = new Bundle();
            localBundle.putString("order_no", activity.records.get(paramInt).getOrderNo());
            AppManager.INSTANCE.goToActivity(86, localBundle);
        }
    }
}
