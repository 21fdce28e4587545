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

    public LocationResultTask(LocationClientImpl client, long generation, BaseBridge bridge) {
        this.client = client;
        this.generation = generation;
        this.bridge = bridge;
    }

    @Override
    public void dispatchResult() {
        if (!client.isStaleGeneration(generation)) {
            ControllerSnapshot snapshot = bridge.getDefaultState();
            int statusCode = snapshot.statusCode;
            // A status of 0, or one equal to the EMPTY bundle's status, counts as no error.
            // Otherwise -10002 maps to AGE_RESTRICTED, -10001 to NOT_INITIALIZED, -1001 to
            // REGION_BLOCKED and any other value to CONTINUOUS_NOT_ALLOWED; for example, -1001
            // resets with REGION_BLOCKED.
            if (statusCode != 0 && statusCode != ControllerSnapshot.EMPTY.statusCode) {
                SessionError sessionError = statusCode != -10002
                        ? statusCode != -10001 ? statusCode != -1001 ? SessionError.CONTINUOUS_NOT_ALLOWED : SessionError.REGION_BLOCKED
                        : SessionError.NOT_INITIALIZED : SessionError.AGE_RESTRICTED;
                client.resetState(false, generation, snapshot, sessionError, null);
            } else if (snapshot.primaryConfig != null) {
                LocationPolicy locationPolicy;
                // Rechecks staleness under stateLock so that the session manager read belongs to
                // the generation that passed the first check; if the generation changed in
                // between, nothing proceeds.
                synchronized (client.lock) {
                    if (client.isStaleGeneration(generation)) {
                        locationPolicy = null;
                    } else {
                        locationPolicy = client.sessionManager;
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
