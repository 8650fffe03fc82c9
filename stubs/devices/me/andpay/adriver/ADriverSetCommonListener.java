// Stand-in for the reader-driver SDK (me.andpay.adriver): named by the app as a type only.
package me.andpay.adriver;

public interface ADriverSetCommonListener {
}
