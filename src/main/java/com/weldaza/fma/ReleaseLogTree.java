/*
 * Timber tree for release builds that drops verbose, debug, info and assert priorities and writes
 * every other priority, such as warnings and errors, to the Android log via Log.println.
 */
package com.weldaza.fma;

import android.util.Log;

import timber.log.Timber;

public class ReleaseLogTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(priority)) {
            // Timber has already put the stack trace into the message.
            Log.println(priority, tag, message);
        }
    }

    @Override
    protected boolean isLoggable(int priority) {
        return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO && priority != Log.ASSERT;
    }
}
