/*
 * Describes one failed withdrawal: its amount, time and reason, plus four photo slots. Each slot
 * has a status, a failure text and a photo URL, and the three share the slot number in their
 * names. Every String is null and every status 0 until set.
 */
package com.mirivel.model;

/**
 * A failed withdrawal and its four photos. A photo whose status is 3 was rejected and must be sent
 * again.
 */
public final class WithdrawDetailResponse extends ApiResponse {

    private static final long serialVersionUID = 7215303154664906037L;

    /**
     * Each slot N pairs failN_text with photoN_url and is matched by number to failN_status. The
     * slots are independent fields rather than an array, so code that walks them must handle each
     * of the four by name.
     */
    private String amount, time, reason, fail1_text, photo1_url, fail2_text, photo2_url, fail3_text,
            photo3_url, fail4_text, photo4_url;

    /**
     * Per-slot status. 3 marks a photo to send again, and an unset slot reads 0, so checking for
     * exactly 3 leaves unset slots alone.
     */
    private int fail1_status, fail2_status, fail3_status, fail4_status;

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String value) {
        this.amount = value;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String value) {
        this.time = value;
    }

    public final String getReason() {
        return reason;
    }

    public final void setReason(String value) {
        this.reason = value;
    }

    /**
     * Slot 1's status. The other three slots follow the same pattern and must be checked one by
     * one.
     */
    public final int getFail1Status() {
        return fail1_status;
    }

    public final void setFail1Status(int value) {
        this.fail1_status = value;
    }

    public final String getFail1Text() {
        return fail1_text;
    }

    public final void setFail1Text(String value) {
        this.fail1_text = value;
    }

    public final String getPhoto1Url() {
        // Null when the reply carried no photo for slot 1.
        return photo1_url;
    }

    public final void setPhoto1Url(String value) {
        this.photo1_url = value;
    }

    public final int getFail2Status() {
        return fail2_status;
    }

    public final void setFail2Status(int value) {
        this.fail2_status = value;
    }

    public final String getFail2Text() {
        return fail2_text;
    }

    public final void setFail2Text(String value) {
        this.fail2_text = value;
    }

    public final String getPhoto2Url() {
        return photo2_url;
    }

    public final void setPhoto2Url(String value) {
        this.photo2_url = value;
    }

    public final int getFail3Status() {
        return fail3_status;
    }

    public final void setFail3Status(int value) {
        this.fail3_status = value;
    }

    public final String getFail3Text() {
        return fail3_text;
    }

    public final void setFail3Text(String value) {
        this.fail3_text = value;
    }

    public final String getPhoto3Url() {
        return photo3_url;
    }

    public final void setPhoto3Url(String value) {
        this.photo3_url = value;
    }

    public final int getFail4Status() {
        return fail4_status;
    }

    public final void setFail4Status(int value) {
        this.fail4_status = value;
    }

    public final String getFail4Text() {
        return fail4_text;
    }

    public final void setFail4Text(String value) {
        this.fail4_text = value;
    }

    public final String getPhoto4Url() {
        return photo4_url;
    }

    public final void setPhoto4Url(String value) {
        this.photo4_url = value;
    }

}
