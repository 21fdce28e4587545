/*
 * Checks whether Google Play services is available, logs the result, and sends it to the SDK
 * monitor when that monitor is initialized. It then returns a LocationSystemProvider for the
 * manager's context, backed by a GmsStatusSupplier for the same manager.
 */
package app.icons;

import common.PlatformHooks;
import common.LocationLog;

import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GmsStatusReporter extends Lambda<LocationRequestHandler> implements Function0<LocationRequestHandler> {

    public final LocationEngine engine;

    public GmsStatusReporter(LocationEngine engine) {
        super(0);
        this.engine = engine;
    }

    @Override
    public final LocationRequestHandler invoke() {
        LocationEngine manager = this.engine;
        boolean available = false;
        // Only a status of 0, which GoogleApiAvailability uses for success, counts as available.
        if (PlatformHooks.getGooglePlayServicesStatus(GoogleApiAvailability.getInstance(), manager.context) == 0) {
            available = true;
        }
        SdkMonitor monitor = SdkMonitor.instance;
        LocationLog.d("SdkMonitorWrapper", StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("reportGmsStatus: ").append(available)));
        // When the monitor is not initialized the status is only logged, and the provider is still
        // built and returned.
        if (!SdkMonitor.isInitialized()) {
            LocationLog.d("SdkMonitorWrapper", "reportGmsStatus: not initialized");
        } else {
            PlatformHooks.post(SdkMonitor.handler, new StatusPayload(available));
        }
        return new SystemLocationProvider(manager.context, new GmsStatusSupplier(manager));
    }
}
