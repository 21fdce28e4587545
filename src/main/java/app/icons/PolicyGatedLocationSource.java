/*
 * Wraps another LocationRequestHandler and gates each operation on a SessionInfo session checked by a
 * LocationValidator. Last-location lookups run under the policy and fall back to the validator's
 * data on null. Single requests are refused with fallback data up front and rechecked on delivery
 * through FallbackCallback. Update subscriptions return null when refused and otherwise wrap the
 * callback in ConditionalLocationCallback. release is passed straight to the inner handler.
 */
package app.icons;

import android.os.Handler;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PolicyGatedLocationSource extends LocationRequestHandler {
    public final LocationRequestHandler inner;
    public final LocationValidator validator;
    public final SessionInfo policy;

    public PolicyGatedLocationSource(LocationRequestHandler inner, LocationValidator validator, SessionInfo policy) {
        super(new ZeroSupplier());
        this.inner = inner;
        this.validator = validator;
        this.policy = policy;
    }

    @Override
    public final LocationData getLastLocation(Cert cert) {
        LocationData locationData = (LocationData)validator.runIfActive(policy, new LocationLookup(this, cert));
        // A null from runIfActive is replaced with the validator's fallback data, so callers
        // receive that data instead of null.
        return locationData == null ? LocationDataResolver.findLocationDataOrEmpty(validator) : locationData;
    }

    @Override
    public final void release() {
        inner.release();
    }

    @Override
    public final void requestLocation(Cert cert, Handler handler, Consumer<LocationData> consumer) {
        // The policy is checked here and again by FallbackCallback when the inner result arrives,
        // so a refusal at either moment gives the consumer fallback data.
        if (!validator.isActive(policy)) {
            consumer.accept(LocationDataResolver.findLocationDataOrEmpty(validator));
            return;
        } else {
            inner.requestLocation(cert, handler, new FallbackCallback<>(this, consumer));
            return;
        }
    }

    @Override
    public final LocationHandle requestUpdates(Cert cert, long intervalMs, float distanceM, BPEAHandler handler, Function2 callback, Function0 errorCallback) {
        // A refusal returns null rather than a LocationHandle, so callers must handle a null
        // handle.
        if (!validator.isActive(policy)) {
            return null;
        } else {
            return inner.requestUpdates(cert, intervalMs, distanceM, handler, new ConditionalLocationCallback(this, callback), errorCallback);
        }
    }
}
