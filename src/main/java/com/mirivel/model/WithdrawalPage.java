/*
 * Holds one page of withdrawal history together with the total count across all pages. A list can
 * compare the records loaded so far with getTotalCount to see whether more remain.
 */
package com.mirivel.model;

import java.util.ArrayList;

/**
 * One page of the withdrawal history.
 */
public final class WithdrawalPage extends ApiResponse {

    private static final long serialVersionUID = 2433987324494685699L;

    private ArrayList<WithdrawalRecord> records;

    private int total_count;

    public final ArrayList<WithdrawalRecord> getRecords() {
        // Null until set, rather than an empty list.
        return records;
    }

    public final void setRecords(ArrayList<WithdrawalRecord> value) {
        this.records = value;
    }

    public final int getTotalCount() {
        return total_count;
    }

    public final void setTotalCount(int value) {
        this.total_count = value;
    }

}
