package com.mirivel.model;

/**
 * The login reply. It carries the user's profile and account, so it is a User; LocalDatabase
 * saves it as one.
 */
public final class AppConfig extends User {

    private static final long serialVersionUID = -4467195880452706391L;

}
