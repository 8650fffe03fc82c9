package com.mirivel.model;

import java.io.Serializable;

/**
 * A notice shown as a dialog. getContent and getMessage return the same body.
 */
public final class AlertItem implements Serializable {

    private static final long serialVersionUID = 6554800228476212599L;

    private String title, content;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final String getContent() {
        return content;
    }

    public final String getMessage() {
        return content;
    }

    public final void setContent(String value) {
        this.content = value;
    }

}
