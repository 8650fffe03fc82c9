// Stand-in for the reader-driver SDK (me.andpay.adriver.model): named by the app as a type only.
package me.andpay.adriver.model;

public class ADriverICPublicKey {
}
