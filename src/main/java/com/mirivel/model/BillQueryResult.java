package com.mirivel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The inputs a biller needs before a bill can be looked up, and the session key that fetches the
 * captcha.
 */
public final class BillQueryResult extends ApiResponse {

    private static final long serialVersionUID = 8873507614712529886L;

    private String session_key;

    private ArrayList<Field> fields;

    public final String getSessionKey() {
        return session_key;
    }

    public final void setSessionKey(String value) {
        this.session_key = value;
    }

    public final ArrayList<Field> getFields() {
        return fields;
    }

    public final void setFields(ArrayList<Field> value) {
        this.fields = value;
    }

    /**
     * One input the biller asks for. Its value is filled from the form and sent back.
     */
    public static final class Field implements Serializable {

        private static final long serialVersionUID = 6650134988012270381L;

        private String key, title, value;

        public final String getKey() {
            return key;
        }

        public final void setKey(String value) {
            this.key = value;
        }

        public final String getTitle() {
            return title;
        }

        public final void setTitle(String value) {
            this.title = value;
        }

        public final String getValue() {
            return value;
        }

        public final void setValue(String value) {
            this.value = value;
        }

    }

}
