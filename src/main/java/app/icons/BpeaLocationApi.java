/*
 * The permission-checked calls to Android's LocationManager: each needs the cert of the
 * requesting feature, and a call without one is blocked with BpeaBlockedException.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.bytedance.bpea.basics.Cert;

/**
 * The manager calls below run with no runtime permission check of their own; the only guard here
 * is the cert.
 */
@SuppressLint("MissingPermission")
public final class BpeaLocationApi {
    private BpeaLocationApi() {
    }

    /**
     * Only a null cert is blocked, and any non-null cert passes whatever it holds; the api name
     * goes into the exception message.
     */
    private static void check(Cert cert, String api) {
        if (cert == null) {
            throw new BpeaBlockedException(api + " needs a cert");
        }
    }

    /**
     * Returns whatever the manager holds for the provider, which may be null.
     */
    public static Location getLastKnownLocation(LocationManager manager, String provider, Cert cert) {
        check(cert, "getLastKnownLocation");
        return manager.getLastKnownLocation(provider);
    }

    /**
     * The check runs first, so a blocked call never registers the listener with the manager.
     */
    public static void requestSingleUpdate(LocationManager manager, String provider, LocationListener listener, Looper looper, Cert cert) {
        check(cert, "requestSingleUpdate");
        manager.requestSingleUpdate(provider, listener, looper);
    }

    public static void requestLocationUpdates(LocationManager manager, String provider, long minTimeMs, float minDistance, LocationListener listener, Looper looper, Cert cert) {
        check(cert, "requestLocationUpdates");
        manager.requestLocationUpdates(provider, minTimeMs, minDistance, listener, looper);
    }
}
