/*
 * A response holder for one page of BankCard2 entries, with a total item count, page number, page
 * size and success flag.
 */
package com.mirivel.model;

import java.util.ArrayList;

public final class CreditPage extends ApiResponse {

    private ArrayList<BankCard2> creditlist;

    /**
     * success starts false, and markSuccess sets it true; no method here resets it.
     */
    private boolean success;

    /**
     * items, page and page_size are ints that stay 0 until their setters run.
     */
    private int items, page, page_size;

    public final void setItems(final int items) {
        this.items = items;
    }

    public final void setCreditlist(ArrayList<BankCard2> creditlist) {
        this.creditlist = creditlist;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final void markSuccess() {
        this.success = true;
    }

    public final void setPageSize(int pageSize) {
        this.page_size = pageSize;
    }

    public final ArrayList<BankCard2> getCreditlist() {
        return creditlist;
    }

    public final void setPage(int page) {
        this.page = page;
    }

}
