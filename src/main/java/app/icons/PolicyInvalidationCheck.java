/*
 * Reacts to an anchor change on the location client by shutting down work tied to an anchor that
 * no longer matches the client's current token. The client's current anchor, not the argument, is
 * checked against the token store. On a mismatch, the session policy and location manager are read
 * under the client's state lock, but only while that anchor is still current and the captured time
 * is not a stale generation. They are then stopped outside the lock. A follow-up invalidation task
 * is launched on the IO dispatcher for any mismatched anchor.
 */
package app.icons;

import common.PlatformHooks;

import com.bytedance.i18n.location.api.LocationData;
import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PolicyInvalidationCheck extends Lambda<Unit> implements Function1<SessionInfo, Unit> {
    public final LocationClientImpl client;

    public PolicyInvalidationCheck(LocationClientImpl client) {
        super(1);
        this.client = client;
    }

    @Override
    public Unit invoke(SessionInfo changed) {
        // The argument is not used; the client's current anchor is read instead.
        SessionInfo sessionInfo = this.client.currentCert;
        // No anchor means nothing is bound to a certificate, so there is nothing to invalidate.
        if (sessionInfo == null) {
            return Unit.INSTANCE;
        }

        LocationValidator tokenStore = this.client.currentToken;
        boolean matches = tokenStore != null && tokenStore.isActive(sessionInfo);
        if (matches) {
            return Unit.INSTANCE;
        }

        // The generation is read once and reused both for the staleness check and for the follow-up
        // task, so both see the same time.
        long anchorTime = this.client.generation.get();
        LocationPolicy policy = null;
        LocationEngine manager = null;
        Pair result;

        synchronized (this.client.lock) {
            boolean isCurrent;
            if (client.isStaleGeneration(anchorTime)) {
                isCurrent = false;
            } else {
                isCurrent = this.client.currentCert == sessionInfo;
            }

            // If another thread replaced the anchor or advanced the generation meanwhile, both
            // stay null and nothing is stopped here.
            if (isCurrent) {
                policy = this.client.sessionManager;
                manager = this.client.locationManager;
            }

            Pair pair = new Pair(policy, manager);
            result = pair;
        }

        policy = (LocationPolicy) result.component1();
        manager = (LocationEngine) result.component2();
        if (policy != null) {
            CancelReason reason = CancelReason.POLICY_INVALIDATED;
            LocationData cached = this.client.getCachedLocation();
            // The stop error depends on the cached location: an error code of -10002 there selects
            // AGE_RESTRICTED, anything else or no cached location selects NOT_INITIALIZED.
            SessionError error = cached != null && cached.errCode == -10002
                    ? SessionError.AGE_RESTRICTED
                    : SessionError.NOT_INITIALIZED;
            policy.stopAll(reason, error);
        }

        if (manager != null) {
            manager.stop();
        }

        IoDispatcher poster = IoDispatcher.INSTANCE;
        // Launched even when nothing was stopped, carrying the same anchor and time read above.
        PlatformHooks.launchCoroutine(poster, new PolicyInvalidationTask(this.client, sessionInfo, anchorTime));

        return Unit.INSTANCE;
    }
}
