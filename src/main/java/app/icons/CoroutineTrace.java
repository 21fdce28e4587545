/*
 * Trace sections around the library's posted tasks, through android.os.Trace.
 */
package app.icons;

import android.os.Trace;

public final class CoroutineTrace {
    private CoroutineTrace() {
    }

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end(String name) {
        Trace.endSection();
    }
}
