/*
 * A response holder with a raw list of companies and a separate list of String codes.
 */
package com.mirivel.model;

import java.util.ArrayList;

public final class CompanyList extends ApiResponse {

    private static final long serialVersionUID = 7406847127999713063L;

    private ArrayList Companys;

    /**
     * Nothing here ties the two lists together, so keeping them the same length and order is up to
     * whoever fills them.
     */
    private ArrayList<String> Companys_codes;

    public final ArrayList getCompanys() {
        return Companys;
    }

    public final void setCompanys(final ArrayList companys) {
        this.Companys = companys;
    }

    public final ArrayList<String> getCompanysCodes() {
        return Companys_codes;
    }

    public final void setCompanysCodes(ArrayList<String> companysCodes) {
        this.Companys_codes = companysCodes;
    }

}
