package com.mirivel.api;

/**
 * Looks up a phone number for top-up: the reply is "number|price|operator". A URL without a scheme
 * is taken relative to the server address.
 */
public final class PhoneLookup {

    private static final PhoneLookup INSTANCE = new PhoneLookup();

    public static PhoneLookup getInstance() {
        return INSTANCE;
    }

    /** The reply text, or null when the server can't be reached. */
    public static String fetch(String url) {
        return ApiClient.request(url.startsWith("http") ? url : ApiClient.baseUrl() + url, null);
    }

}
