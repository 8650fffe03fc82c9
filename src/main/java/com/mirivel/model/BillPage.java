/*
 * Holds one page of statement rows, together with the code and message inherited from ApiResponse.
 */
package com.mirivel.model;

import java.util.ArrayList;

/**
 * One page of the account statement.
 */
public final class BillPage extends ApiResponse {

    private static final long serialVersionUID = 422973394879065632L;

    private ArrayList<BillItem> bills;

    /**
     * Stored apart from the size of bills, so the two can differ; it stays 0 until setTotalCount
     * is called.
     */
    private int total_count;

    public final ArrayList<BillItem> getBills() {
        return bills;
    }

    public final void setBills(ArrayList<BillItem> value) {
        this.bills = value;
    }

    public final int getTotalCount() {
        return total_count;
    }

    public final void setTotalCount(int value) {
        this.total_count = value;
    }

}
