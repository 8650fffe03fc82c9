package com.mirivel.model;

/**
 * The reply to a payment. isPaid is isSuccess.
 */
public final class PayResult2 extends ApiResponse {

    private static final long serialVersionUID = 4677135221691604494L;

    public final boolean isPaid() {
        return isSuccess();
    }

}
