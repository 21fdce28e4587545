/*
 * Filters each incoming location fix for an active session and forwards the ones that survive. A
 * fix first passes a policy failure check. It then passes a minimum-interval and minimum-distance
 * throttle against the last accepted fix, and then the policy's locator. A successful result is
 * stored on the shared TrackingRegistration. It either starts an upload or replaces the one queued
 * behind an upload in flight, and then a result event is dispatched. Here the pending-upload
 * fields are changed only while holding the state's lock, and the state is checked for ACTIVE
 * again after the locator runs.
 */
package app.icons;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class LocationFixHandler extends Lambda<Unit> implements Function2<LocationData, Long, Unit> {
    /**
     * Listener handed on to recordPending and dispatchResult.
     */
    public final LocationSessionCallback listener;

    public final TrackingRegistration session;

    public final LocationPolicy policy;

    public LocationFixHandler(LocationSessionListener listener, TrackingRegistration state, LocationPolicy policy) {
        super(2);
        this.policy = policy;
        this.session = state;
        this.listener = listener;
    }

    @Override
    public final Unit invoke(LocationData location, Long fixTimeNanos) {
        TrackingRegistration current = this.session;
        LocationSessionCallback callback = this.listener;
        if (current.state == ClientState.ACTIVE) {
            LocationStats stats = current.stats;
            stats.update(new CounterIncrementer(stats));
            // A non-null pair means the policy reports a failure; it is applied to the state and
            // this fix is dropped.
            Pair<CancelReason, SessionError> failure = policy.findFailure();
            if (failure != null) {
                policy.failTracking(current, failure.getFirst(), failure.getSecond());
            } else {
                Double lastLatitude = current.lastLatitude;
                Double lastLongitude = current.lastLongitude;
                long now = policy.clock.invoke();
                boolean accepted;
                check: {
                    // With no previous accepted coordinates the throttle is skipped, so the first
                    // fix after the coordinates are unset is always accepted.
                    if (lastLatitude != null && lastLongitude != null) {
                        // Elapsed time is measured from the last accepted fix, because rejected
                        // fixes leave lastTimestamp unchanged.
                        long elapsed = now - current.lastTimestamp;
                        double fromLatitude = lastLatitude;
                        double fromLongitude = lastLongitude;
                        double latitude = location.latitude;
                        double longitude = location.longitude;
                        double deltaLatitude = Math.toRadians(latitude - fromLatitude);
                        double deltaLongitude = Math.toRadians(longitude - fromLongitude);
                        double two = 2;
                        // haversine distance in metres; 1.2742E07 is the earth's diameter
                        float distance = (float) (Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLatitude / two), two)
                                + Math.cos(Math.toRadians(fromLatitude)) * Math.cos(Math.toRadians(latitude))
                                * Math.pow(Math.sin(deltaLongitude / two), two))) * 1.2742E07);
                        // Both limits must be met. A fix 0.001 degrees of latitude away gives a
                        // delta of 1.745e-5 rad and a half-sine of 8.73e-6, which times 1.2742E07
                        // is about 111 m. With minDistanceM at 200 that fix is rejected however
                        // late it arrives.
                        if (elapsed < current.minIntervalMs || distance < current.minDistanceM) {
                            accepted = false;
                            break check;
                        }
                    }
                    // Only accepted fixes move the reference point used by the next throttle
                    // check.
                    current.lastLatitude = location.latitude;
                    current.lastLongitude = location.longitude;
                    current.lastTimestamp = now;
                    accepted = true;
                }
                if (accepted) {
                    Function2<LocationData, Cert, LocationOutcome<LocationFixResult>> locator = policy.locator;
                    // The locator gets a copy of the fix plus the session cert and returns either
                    // a LocationError or a LocationSuccess.
                    LocationOutcome outcome = (LocationOutcome) locator.invoke(LocationData.copy(location, 0.0, null, 524287), current.cert);
                    if (outcome instanceof LocationError) {
                        policy.applyError(current, (LocationError) outcome, false);
                    } else if (current.state == ClientState.ACTIVE) {
                        // The failure check is repeated, because a failure found now must still
                        // win over a successful locator result.
                        Pair<CancelReason, SessionError> laterFailure = policy.findFailure();
                        if (laterFailure != null) {
                            policy.failTracking(current, laterFailure.getFirst(), laterFailure.getSecond());
                        } else {
                            LocationFixResult resolved = (LocationFixResult) ((LocationSuccess) outcome).value;
                            // The stored fix is a copy of the resolved data, made with the same
                            // copyOf arguments as the locator input.
                            current.lastFix = LocationData.copy(resolved.data, 0.0, null, 524287);
                            current.lastFixTimestamp = fixTimeNanos;
                            LocationContext request = resolved.request;
                            Object lock = current.lock;
                            Long uploadId;
                            dispatch: {
                                long newId;
                                PendingUpload pending;
                                synchronized (lock) {
                                    // Checked under the lock, so a session that stopped in the
                                    // meantime gets neither an upload nor a result event.
                                    if (current.state != ClientState.ACTIVE) {
                                        uploadId = null;
                                        break dispatch;
                                    }
                                    int count = current.pendingCount;
                                    if (count > 0) {
                                        // an upload is already in flight: keep only the newest fix
                                        if (current.pendingUpload != null) {
                                            LocationStats discardStats = current.stats;
                                            discardStats.update(new DiscardCountIncrementer(discardStats));
                                        }
                                        long id = current.stats.nextUploadId();
                                        // The queued upload is not sent here, pendingCount stays
                                        // the same, and recordPending is not called for it.
                                        current.pendingUpload = new PendingUpload(request, id, policy.clock.invoke());
                                        uploadId = id;
                                        break dispatch;
                                    }
                                    // Otherwise this fix starts an upload: the in-flight count
                                    // goes from 0 to 1, and postCount and gps_post_count both rise
                                    // by one.
                                    count++;
                                    current.pendingCount = count;
                                    newId = current.stats.nextUploadId();
                                    LocationStats postStats = current.stats;
                                    postStats.update(new PostCountIncrementer(postStats));
                                    pending = new PendingUpload(request, newId, policy.clock.invoke());
                                }
                                // recordPending is called after the lock is released, with the
                                // pending upload built inside it.
                                policy.recordPending(current, pending, callback);
                                uploadId = newId;
                            }
                            // A result event goes out for both a started and a queued upload, but
                            // not when the state had left ACTIVE.
                            if (uploadId != null) {
                                // Age is the nano clock reading minus the fix time, divided by
                                // 1,000,000; for example 2,500,000,000 gives 2500. It is null when
                                // the fix time is 0 or less. The clock is read twice, so the age
                                // and the event time can differ slightly.
                                policy.dispatchResult(new LocationResultEvent(resolved.source, fixTimeNanos,
                                        policy.nanoClock.invoke(),
                                        fixTimeNanos > 0L
                                                ? Long.valueOf((policy.nanoClock.invoke() - fixTimeNanos)
                                                / 1000000L) : null, HeadingStatus.VALID), callback, current);
                            }
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
