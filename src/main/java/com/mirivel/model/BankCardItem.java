package com.mirivel.model;

/**
 * An entry of the card list kept by CardManageActivity. That list is only ever cleared, so no
 * member is needed.
 */
public final class BankCardItem {

}
