/*
 * Serves locations through Android's LocationManager, picking providers by an integer level that
 * is read from levelProvider on each call. getProvidersForLevel chooses the provider names, and
 * the last-known, continuous and single-update paths all make their platform calls through
 * BpeaLocationApi with a Cert. Throwables from those calls are caught: a BpeaBlockedException
 * becomes BLOCKED, and other failures become ERROR or a failed registration. When no provider
 * fits, the last-known path returns UNAVAILABLE, the continuous path returns null, and the
 * single-update path replies UNAVAILABLE directly for levels 1 and 2.
 */
package app.icons;

import common.PlatformHooks;
import common.LocationLog;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.i18n.location.api.LocationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SystemLocationProvider extends LocationRequestHandler {
    public static final String TAG = SystemLocationProvider.class.getSimpleName();
    /**
     * Checked together with API level 31 and an enabled fused provider before any fused path is
     * taken.
     */
    public final boolean gmsAvailable;
    /**
     * Taken from the location system service of the unwrapped context; every provider query and
     * registration uses this instance.
     */
    public final LocationManager locationManager;
    /**
     * The adapters that dispatchResult notifies with RELEASED; CopyOnWriteArrayList allows
     * iteration while the list changes.
     */
    public final CopyOnWriteArrayList<LocationListenerAdapter> listeners;

    public SystemLocationProvider(Context context, Function0 levelProvider) {
        super(levelProvider);
        this.gmsAvailable = false;
        this.locationManager = (LocationManager) PlatformHooks.getSystemServiceSafe(PlatformHooks.applicationContextOf(context), "location");
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The fused check takes precedence over the level. Level 2 returns whichever of network and
     * gps are enabled, in that order; level 1 returns network only if it is enabled; any other
     * level returns an empty list. Example: level 2 with only gps enabled gives [gps].
     */
    public final List<String> getProvidersForLevel(int level) {
        if (Build.VERSION.SDK_INT >= 31 && this.gmsAvailable && isProviderEnabled("fused")) {
            return Collections.singletonList("fused");
        }
        if (level == 2) {
            ArrayList<String> providers = new ArrayList<>();
            if (isProviderEnabled("network")) {
                providers.add("network");
            }
            if (isProviderEnabled("gps")) {
                providers.add("gps");
            }
            return providers;
        } else if (level == 1 && isProviderEnabled("network")) {
            return Collections.singletonList("network");
        } else {
            return Collections.emptyList();
        }
    }

    public final boolean isProviderEnabled(String provider) {
        return this.locationManager.isProviderEnabled(provider);
    }

    /**
     * Wraps the registration in a Result so no throwable escapes. On failure the same adapter is
     * handed BLOCKED for a BpeaBlockedException and ERROR for anything else.
     */
    public final void requestSingleUpdateSafely(String provider, LocationListenerAdapter adapter, Handler handler, Cert cert) {
        Object outcome;
        try {
            // Callbacks are bound to the looper of the given handler.
            BpeaLocationApi.requestSingleUpdate(this.locationManager, provider, adapter, handler.getLooper(), cert);
            outcome = Unit.INSTANCE;
            ResultCompat.of(outcome);
        } catch (Throwable error) {
            outcome = new ResultFailure(error);
            ResultCompat.of(outcome);
        }
        Throwable failure = ResultCompat.exceptionOrNull(outcome);
        if (failure != null) {
            if (!(failure instanceof BpeaBlockedException)) {
                LocationLog.e(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                        .append("requestSingleUpdateSafely: unexpected error, provider=").append(provider)), failure);
                adapter.deliver(LocationData.ERROR.getValue());
                return;
            }
            LocationLog.e(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("requestSingleUpdateSafely: BPEA request blocked, provider=").append(provider)), failure);
            adapter.deliver(LocationData.BLOCKED.getValue());
        }
    }

    @Override
    public void release() {
        // Sends RELEASED to every adapter currently in listeners.
        for (LocationListenerAdapter locationListenerAdapter : this.listeners) {
            locationListenerAdapter.deliver(LocationData.RELEASED.getValue());
        }
    }

    @Override
    public LocationData getLastLocation(Cert cert) {
        // The level from levelProvider serves both for choosing providers and for
        // parsing each fix.
        int level = this.levelProvider.invoke();
        LocationLog.i(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("getLastLocation permissionLevel=").append(level)));
        List<String> providers = getProvidersForLevel(level);
        LocationLog.i(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("getLastLocation: through ").append(providers)));
        LocationData best;
        // With no usable provider, UNAVAILABLE is returned without any last-known lookup.
        if (providers.isEmpty()) {
            best = LocationData.UNAVAILABLE.getValue();
        } else {
            boolean failed = false;
            best = null;
            // Keep the newest valid fix across all providers.
            for (String provider : providers) {
                try {
                    LocationData fix = LocationParser.parse(BpeaLocationApi.getLastKnownLocation(this.locationManager, provider, cert), level);
                    // A fix replaces the current best only if it is valid and strictly newer: with
                    // network at timestamp 1000 and gps at 1500, gps is returned, and on a tie the
                    // earlier provider's fix is kept.
                    if (fix.isValid() && (best == null || fix.timestamp > best.timestamp)) {
                        best = fix;
                    }
                } catch (BpeaBlockedException e) {
                    LocationLog.e(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("getLastLocation").append("")
                            .append(": BPEA request blocked, provider=").append(provider)), e);
                    // A blocked call ends the whole lookup at once, even if an earlier provider
                    // already gave a valid fix.
                    return LocationData.BLOCKED.getValue();
                } catch (Throwable error) {
                    LocationLog.e(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("getLastLocation").append("")
                            .append(": unexpected error, provider=").append(provider)), error);
                    // Other failures are remembered, and the loop moves on to the next provider.
                    failed = true;
                }
            }
            // With no valid fix, ERROR is returned if any provider threw and NOT_FOUND otherwise;
            // one valid fix outweighs earlier errors.
            if (best == null) {
                if (failed) {
                    return LocationData.ERROR.getValue();
                }
                return LocationData.NOT_FOUND;
            }
        }
        return best;
    }

    @Override
    public LocationHandle requestUpdates(Cert cert, long intervalMs, float distanceM, BPEAHandler handler, Function2 callback, Function0 errorCallback) {
        // Returns null, before any session is created, when no provider fits the level.
        List<String> providers = getProvidersForLevel(this.levelProvider.invoke());
        if (providers.isEmpty()) {
            return null;
        }
        ContinuousLocationSession session = new ContinuousLocationSession(this.locationManager);
        // The level is read again here and passed to the update listener for parsing.
        int level = this.levelProvider.invoke();
        LocationUpdateListener listener = new LocationUpdateListener(level, callback);
        // Counts the providers that registered successfully.
        int registered = 0;
        for (String provider : providers) {
            Object outcome;
            try {
                BpeaLocationApi.requestLocationUpdates(session.locationManager, provider, intervalMs, distanceM, listener, ((Handler) handler).getLooper(), cert);
                outcome = RegistrationState.REGISTERED;
                ResultCompat.of(outcome);
            } catch (Throwable error) {
                outcome = new ResultFailure(error);
                ResultCompat.of(outcome);
            }
            Throwable failure = ResultCompat.exceptionOrNull(outcome);
            if (failure != null) {
                if (failure instanceof BpeaBlockedException) {
                    LocationLog.e("ContinuousLocationSession", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                            .append("requestLocationUpdatesSafely: BPEA request blocked, provider=").append(provider)), failure);
                    outcome = RegistrationState.BLOCKED;
                } else {
                    LocationLog.e("ContinuousLocationSession", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                            .append("requestLocationUpdatesSafely: unexpected error, provider=").append(provider)), failure);
                    outcome = RegistrationState.FAILED;
                }
            }
            // A block on any provider calls removeListener on the session, invokes errorCallback and
            // returns null, even if earlier providers had registered.
            if (outcome == RegistrationState.BLOCKED) {
                session.removeListener(listener);
                errorCallback.invoke();
                return null;
            }
            if (outcome == RegistrationState.REGISTERED) {
                registered++;
            }
        }
        // If no provider registered, the same cleanup runs as for a block. Example: for [network,
        // gps], where network fails and gps registers, the count is 1 and a handle is returned.
        if (registered == 0) {
            session.removeListener(listener);
            errorCallback.invoke();
            return null;
        }
        // The handle's stop removes this same listener from the session.
        return new ContinuousLocationHandle(session, listener);
    }

    @Override
    public void requestLocation(Cert cert, Handler handler, Consumer<LocationData> consumer) {
        int level = this.levelProvider.invoke();
        LocationLog.i(TAG, StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("getCurrentLocation: gmsAvailable=").append(this.gmsAvailable)
                .append(", permissionLevel=").append(level)));
        // Fused is used when available; otherwise level 2 uses network and gps, and level 1 uses
        // network. For any other level no request is made and consumer is never called.
        if (Build.VERSION.SDK_INT >= 31 && this.gmsAvailable && isProviderEnabled("fused")) {
            LocationLog.i(TAG, "getCurrentLocation through fused provider");
            requestSingleUpdateSafely("fused", new LocationListenerAdapter(this, consumer, handler, level), handler, cert);
        } else if (level == 2) {
            LocationLog.i(TAG, "getCurrentLocation through network/gps provider");
            boolean gpsEnabled = isProviderEnabled("gps");
            boolean networkEnabled = isProviderEnabled("network");
            if (!gpsEnabled && !networkEnabled) {
                consumer.accept(LocationData.UNAVAILABLE.getValue());
                return;
            }
            // One adapter serves both providers, so updates from network and gps reach the same
            // consumer; network is requested first.
            LocationListenerAdapter adapter = new LocationListenerAdapter(this, consumer, handler, level);
            if (networkEnabled) {
                requestSingleUpdateSafely("network", adapter, handler, cert);
            }
            if (gpsEnabled) {
                requestSingleUpdateSafely("gps", adapter, handler, cert);
            }
        } else if (level != 1) {
        } else {
            LocationLog.i(TAG, "getCurrentLocation through network provider");
            if (isProviderEnabled("network")) {
                requestSingleUpdateSafely("network", new LocationListenerAdapter(this, consumer, handler, level), handler, cert);
                return;
            }
            // Level 1 with network disabled replies UNAVAILABLE synchronously.
            consumer.accept(LocationData.UNAVAILABLE.getValue());
        }
    }
}
