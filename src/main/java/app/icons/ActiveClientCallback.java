/*
 * Runs the given function only when the request state is ACTIVE and the policy finds no cert
 * failure for the state's cert. The cert check uses the data from the cert provider's lookup, or
 * null when the lookup returns nothing.
 */
package app.icons;

import com.bytedance.bpea.basics.Cert;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActiveClientCallback extends Lambda<Unit> implements Function0<Unit> {

    public final TrackingRegistration state;

    public final LocationPolicy policy;

    public final Function0<Unit> onInactive;

    public ActiveClientCallback(TrackingRegistration requestState, LocationPolicy policy, Function0<Unit> function) {
        super(0);
        this.state = requestState;
        this.policy = policy;
        this.onInactive = function;
    }

    @Override
    public final Unit invoke() {
        // In any other state the call does nothing and returns Unit.
        if (this.state.state == ClientState.ACTIVE) {
            Cert cert = this.state.cert;
            CertResult result = policy.environment.getCertResult(cert);
            if (policy.findCertFailure(cert, result != null ? result.data : null) == null) {
                this.onInactive.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
