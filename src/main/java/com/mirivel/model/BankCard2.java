/*
 * A serializable record for one bank card with holder, number, bank location and status fields.
 * Only the card number, card id and status can be read back through its methods.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or removing fields changes it.
 */
public final class BankCard2 implements Serializable {

    private String card_holder, card_id, card_no, member_id, create_time, bank_name,
            bank_province_name, bank_city_name, bank_branch_name, status_msg;

    /**
     * status is 0 until setStatus is called.
     */
    private int status;

    public final String getCardNo() {
        return card_no;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setCardNo(String card_no) {
        this.card_no = card_no;
    }

    public final String getCardId() {
        return card_id;
    }

    public final void setCreateTime(String create_time) {
        this.create_time = create_time;
    }

    public final int getStatus() {
        return status;
    }

    public final void setCardId(String card_id) {
        this.card_id = card_id;
    }

    public final void setStatusMsg(String status_msg) {
        this.status_msg = status_msg;
    }

}
