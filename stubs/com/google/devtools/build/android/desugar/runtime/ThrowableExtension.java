// Stand-in for the desugar runtime's ThrowableExtension (a build tool's, not served): prints the trace.
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
