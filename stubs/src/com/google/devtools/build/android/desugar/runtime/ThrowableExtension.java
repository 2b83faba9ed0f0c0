// Stand-in for the desugar runtime's ThrowableExtension (not served): on this Java the throwable
// prints its own trace, suppressed exceptions included.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
