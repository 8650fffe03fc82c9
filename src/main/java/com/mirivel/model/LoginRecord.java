package com.mirivel.model;

/**
 * The login details kept on logout (user name, password, token, device id, cs number). It is
 * saved through LocalDatabase like any other User.
 */
public final class LoginRecord extends User {

    private static final long serialVersionUID = 5810273391684822513L;

}
