/*
 * Forwards progress values to a callback and lets its owner mark the request cancelled through a
 * shared BooleanRef.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LocationProgressListener implements ProgressListener {
    public final Function2<Float, Long, Unit> progressCallback;
    public final Ref.BooleanRef cancelledRef;

    public LocationProgressListener(Function2<? super Float, ? super Long, Unit> progressCallback, Ref.BooleanRef cancelledRef) {
        this.progressCallback = (Function2<Float, Long, Unit>) progressCallback;
        this.cancelledRef = cancelledRef;
    }

    /**
     * Sets the shared flag that TokenLocationRequester reads right after starting the job; nothing
     * here ever resets it.
     */
    public final void markCancelled() {
        this.cancelledRef.element = true;
    }

    @Override
    public void onProgress(float value, long timestamp) {
        this.progressCallback.invoke(Float.valueOf(value), Long.valueOf(timestamp));
    }
}
