package com.mirivel.crypto;

/**
 * The PIN block of PinEncryptor under the name the PIN screen uses.
 */
public class EncryptUtil {

    public String encryptPassword(String cardNo, String password, String key) {
        return PinEncryptor.encrypt(cardNo, password, key);
    }
}
