/*
 * Deferred notice that a heading session needs a location, sent only if the request is still
 * active when the task runs.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RequestLocationIfActive extends Lambda<Unit> implements Function0<Unit> {
    public final HeadingRegistration request;
    public final LocationPolicy policy;

    public RequestLocationIfActive(HeadingRegistration request, LocationPolicy policy) {
        super(0);
        this.request = request;
        this.policy = policy;
    }

    public Unit invoke() {
        ClientState state = this.request.state;
        // A request that stopped or paused between posting and running gets no notice.
        if (state == ClientState.ACTIVE) {
            HeadingSessionCallback callback = request.headingCallback;
            // A request without a heading callback is skipped, since there is no one to notify.
            if (callback != null) {
                callback.dispatch(this.policy.buildEvent(request.requestId, HeadingLocationStatus.LOCATION_REQUIRED));
            }
        }

        return Unit.INSTANCE;
    }
}
