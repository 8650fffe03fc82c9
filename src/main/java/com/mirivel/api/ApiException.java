/*
 * Checked exception pairing a message with an integer code; the message-only constructor fills the
 * code with -1.
 */
package com.mirivel.api;

public class ApiException extends Exception {

    private static final long serialVersionUID = 2207394127350541062L;

    private final int code;

    public ApiException(String msg) {
        this(-1, msg);
    }

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
