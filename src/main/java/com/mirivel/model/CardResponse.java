package com.mirivel.model;

/**
 * The reply to a photo upload: where the image is kept.
 */
public final class CardResponse extends ApiResponse {

    private static final long serialVersionUID = 3526517789625513840L;

    private String image_url;

    public final String getImageUrl() {
        return image_url;
    }

    public final void setImageUrl(String value) {
        this.image_url = value;
    }

}
