/*
 * An empty abstract base, parameterized by an item type, with only a public no-argument
 * constructor.
 */
package com.mirivel.data;

public abstract class  BaseHolder <T> {

    public BaseHolder() {
    }

}
