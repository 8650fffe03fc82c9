package com.mirivel.model;

import java.io.Serializable;

/**
 * The common part of every server reply: a result code and a message. 0 means success, 29 means
 * the session has expired, and -1 marks a reply that could not be had. The getters below are the
 * several names callers use for the same two values.
 */
public class ApiResponse implements Serializable {

    private static final long serialVersionUID = -2958120433376092147L;

    public int code;

    public String msg;

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public int getResultCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return msg;
    }

    public String getErrorMessage() {
        return msg;
    }

    public String getResultMessage() {
        return msg;
    }

    /**
     * True when the code is 0.
     */
    public boolean isSuccess() {
        return code == 0;
    }

}
