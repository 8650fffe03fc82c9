package com.mirivel.model;

/**
 * The reply to binding a bank card.
 */
public final class SubmitResult extends ApiResponse {

    private static final long serialVersionUID = 1094141925772792040L;

}
