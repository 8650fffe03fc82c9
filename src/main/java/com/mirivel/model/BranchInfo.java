package com.mirivel.model;

import java.io.Serializable;

/**
 * A bank branch picked on the branch search screen. getName and getBranchName return the same name.
 */
public final class BranchInfo implements Serializable {

    private static final long serialVersionUID = 6786124547356093765L;

    private String branch_name, branch_code;

    public final String getBranchName() {
        return branch_name;
    }

    public final String getName() {
        return branch_name;
    }

    public final void setBranchName(String value) {
        this.branch_name = value;
    }

    public final String getBranchCode() {
        return branch_code;
    }

    public final void setBranchCode(String value) {
        this.branch_code = value;
    }

}
