/*
 * Deferred task that tells a heading session that a location is available again after a gap.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NotifyLocationRecovered extends Lambda<Unit> implements Function0<Unit> {
    public final HeadingSessionCallback callback;
    public final LocationPolicy policy;
    public final HeadingRegistration request;

    public NotifyLocationRecovered(HeadingSessionCallback callback, HeadingRegistration request, LocationPolicy policy) {
        super(0);
        this.callback = callback;
        this.policy = policy;
        this.request = request;
    }

    public Unit invoke() {
        // Builds a RECOVERED status event for the request's id through the policy and dispatches
        // it, the counterpart of the location-required notice.
        this.callback.dispatch(this.policy.buildEvent(this.request.requestId, HeadingLocationStatus.RECOVERED));

        return Unit.INSTANCE;
    }
}
