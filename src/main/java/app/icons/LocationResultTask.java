/*
 * Acts on the consent controller's current default state for one client generation. An error
 * status resets the client with a mapped error code, while a non-error state with a primary config
 * lets the session manager proceed. Nothing happens once the generation has gone stale.
 */
package app.icons;

import com.bytedance.i18n.location.core.LocationClientImpl;

public final class LocationResultTask implements LocationTask {
    public final LocationClientImpl client;
    public final long generation;
    public final BaseBridge bridge;

    public LocationResultTask(LocationClientImpl locationClientImpl, long j, BaseBridge baseBridge) {
        this.client = locationClientImpl;
        this.generation = j;
        this.bridge = baseBridge;
    }

    @Override // X.LocationTask
    public void dispatchResult() {
        LocationClientImpl locationClientImpl = this.client;
        long j = this.generation;
        BaseBridge baseBridge = this.bridge;
        if (!locationClientImpl.isStaleGeneration(j)) {
            ControllerSnapshot configBundle = baseBridge.getDefaultState();
            int i = configBundle.statusCode;
            // A status of 0, or one equal to the EMPTY bundle's status, counts as no error.
            // Otherwise -10002 maps to AGE_RESTRICTED, -10001 to NOT_INITIALIZED, -1001 to
            // REGION_BLOCKED and any other value to CONTINUOUS_NOT_ALLOWED; for example, -1001
            // resets with REGION_BLOCKED.
            if (i != 0 && i != ControllerSnapshot.EMPTY.statusCode) {
                SessionError sessionError = i != -10002
                        ? i != -10001 ? i != -1001 ? SessionError.CONTINUOUS_NOT_ALLOWED : SessionError.REGION_BLOCKED
                        : SessionError.NOT_INITIALIZED : SessionError.AGE_RESTRICTED;
                locationClientImpl.resetState(false, j, configBundle, sessionError, null);
            } else if (configBundle.primaryConfig != null) {
                LocationPolicy locationPolicy;
                // Rechecks staleness under stateLock so that the session manager read belongs to
                // the generation that passed the first check; if the generation changed in
                // between, nothing proceeds.
                synchronized (locationClientImpl.lock) {
                    if (locationClientImpl.isStaleGeneration(j)) {
                        locationPolicy = null;
                    } else {
                        locationPolicy = locationClientImpl.sessionManager;
                    }
                }
                if (locationPolicy != null) {
                    locationPolicy.proceed();
                    return;
                }
            }
        }
    }
}
