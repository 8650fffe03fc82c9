package com.mirivel.model;

import java.io.Serializable;

/**
 * A bank card kept by the user: the bound debit card, a saved credit card or the login account.
 * The card number is one field read as getCardNumber, getCardNo and getAccountNo. The bank name
 * is one field read as getName, getCardName and getBankName, and the branch code is set by
 * setBranchCode as well as setBankBranchCode.
 */
public final class BankCard implements Serializable {

    private static final long serialVersionUID = -7372209514170302286L;

    private int id;

    private String name, card_number, card_holder, bank_branch_code, bank_code, bank_no,
            bank_card_id, bank_type;

    private boolean selected;

    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        this.id = value;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Selection only goes one way. Nothing here resets it to false.
     */
    public final void select() {
        this.selected = true;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getCardName() {
        return name;
    }

    public final void setCardName(String value) {
        this.name = value;
    }

    public final String getBankName() {
        return name;
    }

    public final void setBankName(String value) {
        this.name = value;
    }

    public final String getCardNumber() {
        return card_number;
    }

    public final void setCardNumber(String value) {
        this.card_number = value;
    }

    public final String getCardNo() {
        return card_number;
    }

    public final String getAccountNo() {
        return card_number;
    }

    public final void setAccountNo(String value) {
        this.card_number = value;
    }

    /**
     * The length of the card number, 0 when there is none. The home screens test the user's
     * account with it.
     */
    public final int length() {
        return card_number == null ? 0 : card_number.length();
    }

    public final String getCardHolder() {
        return card_holder;
    }

    public final void setCardHolder(String value) {
        this.card_holder = value;
    }

    public final String getBankBranchCode() {
        return bank_branch_code;
    }

    public final void setBankBranchCode(String value) {
        this.bank_branch_code = value;
    }

    public final void setBranchCode(String value) {
        this.bank_branch_code = value;
    }

    public final void setBankCode(String value) {
        this.bank_code = value;
    }

    public final void setBankNo(String value) {
        this.bank_no = value;
    }

    public final void setBankCardId(String value) {
        this.bank_card_id = value;
    }

    public final void setBankType(String value) {
        this.bank_type = value;
    }

}
