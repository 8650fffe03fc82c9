/*
 * Holds one page of transaction history rows, together with the code and message inherited from
 * ApiResponse.
 */
package com.mirivel.model;

import java.util.ArrayList;

/**
 * One page of the transaction history.
 */
public final class TransactionPage extends ApiResponse {

    private static final long serialVersionUID = 8444038619413584506L;

    private ArrayList<TransactionItem> items;

    /**
     * Stored apart from the size of items, so the two can differ; it stays 0 until setTotalCount
     * is called.
     */
    private int total_count;

    public final ArrayList<TransactionItem> getItems() {
        return items;
    }

    public final void setItems(ArrayList<TransactionItem> value) {
        this.items = value;
    }

    public final int getTotalCount() {
        return total_count;
    }

    public final void setTotalCount(int value) {
        this.total_count = value;
    }

}
