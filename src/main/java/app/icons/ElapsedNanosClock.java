/*
 * Clock function that returns nanoseconds since boot from SystemClock.elapsedRealtimeNanos,
 * autoboxed to a Long.
 */
package app.icons;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedNanosClock extends Lambda<Long> implements Function0<Long> {
    public ElapsedNanosClock() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
