/*
 * Clock function that returns SystemClock.elapsedRealtime, milliseconds since boot including deep
 * sleep, autoboxed to a Long.
 */
package app.icons;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

public final class ElapsedRealtimeSource extends FunctionBase implements Function0<Long> {
    public ElapsedRealtimeSource() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
