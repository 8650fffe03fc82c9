/*
 * Holds the result of a bill lookup: the code and message inherited from ApiResponse, plus the
 * bill that was found.
 */
package com.mirivel.model;

/**
 * The reply to a bill lookup. isQuerySuccess is isSuccess.
 */
public final class BillDetailResult extends ApiResponse {

    private static final long serialVersionUID = 1709814783127691427L;

    private BillInfo bill_info;

    public final BillInfo getBillInfo() {
        return bill_info;
    }

    public final void setBillInfo(BillInfo value) {
        this.bill_info = value;
    }

    /**
     * Returns true only for code 0, through ApiResponse.isSuccess, so codes such as 29 or -1 give
     * false.
     */
    public final boolean isQuerySuccess() {
        return isSuccess();
    }

}
