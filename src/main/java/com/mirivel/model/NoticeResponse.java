package com.mirivel.model;

import java.util.ArrayList;

/**
 * The notices to show. getAlerts and getNotices return the same list.
 */
public final class NoticeResponse extends ApiResponse {

    private static final long serialVersionUID = 5004675849949721716L;

    private ArrayList<AlertItem> notices;

    public final ArrayList<AlertItem> getNotices() {
        return notices;
    }

    public final void setNotices(ArrayList<AlertItem> value) {
        this.notices = value;
    }

}
