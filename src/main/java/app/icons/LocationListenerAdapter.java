/*
 * Delivers the first result of a single location request, from any of its providers, to the
 * consumer on the request's handler, and then unregisters. A request that gets no fix within
 * TIMEOUT_MS ends with the timeout error.
 */
package app.icons;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import com.bytedance.i18n.location.api.LocationData;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationListenerAdapter implements LocationListener {
    public static final long TIMEOUT_MS = 30_000L;

    public final SystemLocationProvider provider;
    public final Consumer<LocationData> consumer;
    public final Handler handler;
    public final int level;
    private final AtomicBoolean delivered = new AtomicBoolean(false);
    private final Runnable timeout = () -> deliver((LocationData) LocationData.timeoutError.getValue());

    public LocationListenerAdapter(SystemLocationProvider provider, Consumer<LocationData> consumer, Handler handler, int level) {
        this.provider = provider;
        this.consumer = consumer;
        this.handler = handler;
        this.level = level;
        provider.listeners.add(this);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    public void deliver(LocationData data) {
        if (!delivered.compareAndSet(false, true)) {
            return;
        }
        handler.removeCallbacks(timeout);
        provider.listeners.remove(this);
        provider.locationManager.removeUpdates(this);
        handler.post(() -> consumer.accept(data));
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(LocationParser.parse(location, level));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
