/*
 * Holds a response amount as amount and cent strings, plus a second amount2 and cent2 pair.
 */
package com.mirivel.model;

public final class AmountInfo extends ApiResponse {

    private static final long serialVersionUID = 8595395835346355685L;

    private String amount2, cent2;

    /**
     * amount starts as an empty string, so getAmount returns "" rather than null until a setter
     * replaces it; setAmount(null) can still make it null.
     */
    private String amount = "", cent;

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String value) {
        this.amount = value;
    }

    public final void setCent(String value) {
        this.cent = value;
    }

    public final void setAmount2(String value) {
        this.amount2 = value;
    }

    public final void setCent2(String value) {
        this.cent2 = value;
    }

}
