/*
 * Adapts the platform LocationListener to a callback: each location update is parsed with the
 * fixed source type and passed on with its elapsed realtime nanos, while status and provider
 * events are ignored.
 */
package app.icons;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LocationUpdateListener implements LocationListener {
    public final Function2<LocationData, Long, Unit> callback;
    public final int sourceType;

    public LocationUpdateListener(int sourceType, Function2<? super LocationData, ? super Long, Unit> callback) {
        this.sourceType = sourceType;
        this.callback = (Function2<LocationData, Long, Unit>) callback;
    }

    @Override
    @Deprecated
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The timestamp is the fix's elapsed realtime in nanoseconds, not wall clock time.
        this.callback.invoke(LocationParser.parse(location, this.sourceType), Long.valueOf(location.getElapsedRealtimeNanos()));
    }
}
