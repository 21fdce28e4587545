/*
 * Clock function that returns SystemClock.elapsedRealtime, milliseconds since boot including deep
 * sleep, autoboxed to a Long.
 */
package app.icons;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedRealtimeSource extends Lambda<Long> implements Function0<Long> {
    public ElapsedRealtimeSource() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
