/* Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime; not
   served by any registry): small replacement with the members this app calls, not the real one. On this Java
   level Throwable does the work itself. */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable receiver) {
        receiver.printStackTrace();
    }
}
