/*
 * Forwards each received location to the owning dispatcher's consume method, along with the
 * request, stage name and start time captured at construction. The waiter is read from its holder
 * at delivery time, so a waiter stored after this handler was created is still passed on.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import com.bytedance.i18n.location.api.LocationData;

public final class LocationResultHandler<T> implements Consumer {
    public final LocationDispatcher owner;
    public final LocationOptions request;
    public final String stageName;
    public final long startTime;
    public final Ref.ObjectRef<ResultWaiter> waiterRef;

    public LocationResultHandler(LocationDispatcher owner, LocationOptions request, String stageName, long startTime, Ref.ObjectRef<ResultWaiter> waiterRef) {
        this.owner = owner;
        this.request = request;
        this.stageName = stageName;
        this.startTime = startTime;
        this.waiterRef = waiterRef;
    }

    @Override
    public final void accept(Object t) {
        // The two boolean arguments are fixed as true and false for every location this handler
        // delivers.
        this.owner.consume((LocationData) t, this.request, true, this.stageName, this.startTime, false, (ResultWaiter) this.waiterRef.element);
    }
}
