/*
 * Clock function that returns milliseconds since boot from SystemClock.elapsedRealtime, boxed as a
 * Long.
 */
package app.icons;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

public final class ElapsedRealtimeClock extends FunctionBase implements Function0<Long> {
    public ElapsedRealtimeClock() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
