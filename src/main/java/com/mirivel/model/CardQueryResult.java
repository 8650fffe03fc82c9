/*
 * A response holder for a card query, carrying one card's id, number, member id, creation time and
 * status message, plus a list of AuthItem entries.
 */
package com.mirivel.model;

import java.util.ArrayList;

public final class CardQueryResult extends ApiResponse {

    private ArrayList<AuthItem> lists;

    private int status;

    private String card_id, member_id, create_time, card_no, status_msg;

    /**
     * success starts false, and markSuccess can only set it true. No method here clears it, so a
     * reused instance stays marked successful.
     */
    private boolean success;

    public final void markSuccess() {
        this.success = true;
    }

    public final void setStatus(int value) {
        this.status = value;
    }

    public final void setCardNo(String value) {
        this.card_no = value;
    }

    /**
     * The list is stored by reference, so getLists returns the same object and changes made on
     * either side are shared.
     */
    public final void setLists(ArrayList<AuthItem> lists) {
        this.lists = lists;
    }

    public final String getCardNo() {
        return card_no;
    }

    public final void setCreateTime(String value) {
        this.create_time = value;
    }

    public final ArrayList<AuthItem> getLists() {
        return lists;
    }

    public final void setCardId(String value) {
        this.card_id = value;
    }

    public final void setMemberId(String value) {
        this.member_id = value;
    }

    public final void setStatusMsg(String statusMsg) {
        this.status_msg = statusMsg;
    }

}
