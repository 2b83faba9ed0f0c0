package com.weldaza.fma;

import android.util.Log;

import b.a.a_2;

public class ReleaseLogTree extends a_2.a_3 {
    @Override
    protected void a(int priority, String tag, String message, Throwable t) {
        if (a(priority)) {
            a_2.a(priority, tag, message, t);
        }
    }

    @Override
    protected boolean a(int priority) {
        // Only WARN, ERROR and other non-listed priorities pass; VERBOSE, DEBUG, INFO and ASSERT
        // are dropped.
        return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO && priority != Log.ASSERT;
    }
}
