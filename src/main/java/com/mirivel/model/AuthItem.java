package com.mirivel.model;

import java.io.Serializable;

/**
 * The review state of one uploaded photo. The code is text ("801" to "804"), and status 3 means the
 * photo was rejected.
 */
public final class AuthItem implements Serializable {

    private static final long serialVersionUID = 6679071875014030195L;

    private String code, text, image_url;

    private int status;

    public final String getCode() {
        return code;
    }

    public final void setCode(String value) {
        this.code = value;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String value) {
        this.text = value;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int value) {
        this.status = value;
    }

    public final String getImageUrl() {
        return image_url;
    }

    public final void setImageUrl(String value) {
        this.image_url = value;
    }

}
