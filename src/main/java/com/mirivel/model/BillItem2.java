/*
 * Holds one line of a utility bill as four strings: the owner, the account number, the bill date
 * and the amount.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * One line of a utility bill. The amount is numeric text.
 */
public final class BillItem2 implements Serializable {

    private static final long serialVersionUID = 3037759841171887209L;

    /**
     * Nothing here converts the amount, so a caller that totals the lines must parse each one, for
     * example "12.50" and "7.50" give 20.0; a null amount cannot be parsed.
     */
    private String owner, account_number, bill_date, amount;

    public final String getOwner() {
        return owner;
    }

    public final void setOwner(String value) {
        this.owner = value;
    }

    public final String getAccountNumber() {
        return account_number;
    }

    public final void setAccountNumber(String value) {
        this.account_number = value;
    }

    public final String getBillDate() {
        return bill_date;
    }

    public final void setBillDate(String value) {
        this.bill_date = value;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String value) {
        this.amount = value;
    }

}
