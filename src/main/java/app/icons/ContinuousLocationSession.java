/*
 * Wraps a platform LocationManager so that a listener's updates can be removed without throwing.
 */
package app.icons;

import common.LocationLog;

import android.location.LocationListener;
import android.location.LocationManager;

public final class ContinuousLocationSession {
    public final LocationManager locationManager;

    public ContinuousLocationSession(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public final boolean removeListener(LocationListener listener) {
        // Holds either Boolean.TRUE or a ResultFailure. A failure is logged and turned into false,
        // so callers get a boolean whatever removeUpdates throws.
        Object outcome;
        try {
            this.locationManager.removeUpdates(listener);
            outcome = Boolean.TRUE;
            ResultCompat.of(outcome);
        } catch (Throwable th) {
            outcome = new ResultFailure(th);
            ResultCompat.of(outcome);
        }
        Throwable failure = ResultCompat.exceptionOrNull(outcome);
        if (failure != null) {
            LocationLog.e("ContinuousLocationSession", "removeListener: failed", failure);
            outcome = Boolean.FALSE;
        }
        return (Boolean) outcome;
    }
}
