/*
 * Clock function that returns milliseconds since boot from SystemClock.elapsedRealtime, boxed as a
 * Long.
 */
package app.icons;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ElapsedRealtimeClock extends Lambda<Long> implements Function0<Long> {
    public ElapsedRealtimeClock() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
