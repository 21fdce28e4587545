/*
 * Supplies the current wall-clock time in milliseconds as a boxed Long, for code that takes its
 * clock as a function.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClockSupplier extends Lambda<Long> implements Function0<Long> {
    public ClockSupplier() {
        super(0);
    }

    public Long invoke() {
        return System.currentTimeMillis();
    }
}
