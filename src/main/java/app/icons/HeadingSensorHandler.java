/*
 * Handles each raw heading sample for an active request. The request's certificate and scene are
 * first checked against policy restrictions, which stop the request on failure. Otherwise a
 * magnetic heading is posted as is, or, for true north, corrected by the local magnetic
 * declination. Location gaps and recoveries are reported to the callback once each.
 */
package app.icons;

import android.hardware.GeomagneticField;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class HeadingSensorHandler extends Lambda<Unit> implements Function2<Float, Long, Unit> {
    public final LocationPolicy policy;
    public final HeadingRegistration request;
    public final HeadingSessionCallback callback;

    public HeadingSensorHandler(HeadingSessionListener handler, HeadingRegistration request, LocationPolicy policy) {
        super(2);
        this.policy = policy;
        this.request = request;
        this.callback = handler;
    }

    @Override
    public Unit invoke(Float headingValue, Long timestampValue) {
        float heading = headingValue.floatValue();
        long timestamp = timestampValue.longValue();
        // Samples for a request that is not active are ignored entirely.
        if (request.state == ClientState.ACTIVE) {
            Cert cert = request.cert;
            CertResult config = policy.environment.getCertResult(cert);
            SessionError error = policy.checkRestriction(cert, config != null && config.data != null ? config.data.scene : null);
            if (error != null) {
                CancelReason reason;
                // Background blocking maps to APP_BACKGROUND and a missing initialization to
                // SDK_DEINITIALIZED; every other restriction stops the request as
                // POLICY_INVALIDATED.
                switch (error) {
                    case BACKGROUND_BLOCKED:
                        reason = CancelReason.APP_BACKGROUND;
                        break;
                    case NOT_INITIALIZED:
                        reason = CancelReason.SDK_DEINITIALIZED;
                        break;
                    default:
                        reason = CancelReason.POLICY_INVALIDATED;
                        break;
                }
                policy.failHeading(request, reason, error);
            } else if (request.northReference == NorthReference.TRUE_NORTH) {
                LocationData data = policy.findLocation(request.cert);
                if (data == null) {
                    // The awaitingLocation flag makes a gap produce one location-required notice,
                    // not one per sample, and the recovery below fires once when a location
                    // returns.
                    if (!request.awaitingLocation) {
                        request.awaitingLocation = true;
                        policy.postToCallback(request, new RequestLocationRequired(callback, request, policy));
                    }
                } else {
                    if (request.awaitingLocation) {
                        request.awaitingLocation = false;
                        policy.postToCallback(request, new NotifyLocationRecovered(callback, request, policy));
                    }
                    // Magnetic heading plus declination gives true north, wrapped into [0, 360).
                    float trueHeading = (heading + new GeomagneticField((float) data.latitude, (float) data.longitude, 0.0F,
                            data.timestamp).getDeclination()) % 360.0F;
                    // Java's remainder keeps the sign, so negatives are shifted up. Example:
                    // heading 2 with declination -5 gives -3, which becomes 357; heading 355 with
                    // declination 10 gives 365 % 360 = 5 unchanged.
                    if (trueHeading != 0.0F && Math.signum(trueHeading) != Math.signum(360.0F)) {
                        trueHeading += 360.0F;
                    }
                    // shouldDispatch decides per request whether this heading is worth sending,
                    // and it is consulted for both true and magnetic headings.
                    if (LocationPolicy.shouldDispatch(request, trueHeading)) {
                        policy.postToCallback(request, new TrueNorthHeadingNotifier(policy, request, callback, trueHeading, timestamp));
                    }
                }
            } else if (LocationPolicy.shouldDispatch(request, heading)) {
                policy.postToCallback(request, new MagneticHeadingNotifier(callback, heading, timestamp));
            }
        }
        return Unit.INSTANCE;
    }
}
