// Stand-in for the logger of the reader SDK (com.elvotro.android.lib): only the members the app calls.
package com.elvotro.android.lib;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(Class<?> c) {
        return new Logger(c.getSimpleName());
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}
