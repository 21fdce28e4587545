/*
 * Deferred task that tells a heading session a location is needed before true-north heading can be
 * computed.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RequestLocationRequired extends Lambda<Unit> implements Function0<Unit> {
    public final HeadingSessionCallback callback;
    public final LocationPolicy policy;
    public final HeadingRegistration request;

    public RequestLocationRequired(HeadingSessionCallback callback, HeadingRegistration request, LocationPolicy policy) {
        super(0);
        this.callback = callback;
        this.policy = policy;
        this.request = request;
    }

    public Unit invoke() {
        // The event is built by the policy from the request's id with LOCATION_REQUIRED status and
        // dispatched on the callback.
        this.callback.dispatch(this.policy.buildEvent(this.request.requestId, HeadingLocationStatus.LOCATION_REQUIRED));

        return Unit.INSTANCE;
    }
}
