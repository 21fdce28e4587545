/*
 * Decides whether a throwable that escaped a posted task may be swallowed: exceptions are logged
 * and swallowed, errors are rethrown.
 */
package app.icons;

import common.LocationLog;

public final class ExceptionFilter {
    private ExceptionFilter() {
    }

    public static boolean isIgnorable(Throwable th) {
        if (th instanceof Exception) {
            LocationLog.e("LocationClient", "task failed", th);
            return true;
        }
        return false;
    }
}
