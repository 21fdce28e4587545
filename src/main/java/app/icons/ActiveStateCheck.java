/*
 * Returns true only when the session state is ACTIVE and the policy reports neither a general
 * failure nor an access failure for the session's cert. The access check is skipped once the
 * general check finds a failure.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActiveStateCheck extends Lambda<Boolean> implements Function0<Boolean> {
    public final TrackingRegistration session;

    public final LocationPolicy policy;

    public ActiveStateCheck(TrackingRegistration state, LocationPolicy policy) {
        super(0);
        this.session = state;
        this.policy = policy;
    }

    @Override
    public final Boolean invoke() {
        boolean ready;
        if (session.state == ClientState.ACTIVE) {
            if (policy.findFailure() == null && policy.findAccessFailure(session.cert) == null) {
                ready = true;
            } else {
                ready = false;
            }
        } else {
            ready = false;
        }
        return Boolean.valueOf(ready);
    }
}
