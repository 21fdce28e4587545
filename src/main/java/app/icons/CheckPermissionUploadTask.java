/*
 * Task that starts the session taken from the manager's fallbackValue with a null argument, then
 * reports upload status for the given source, all inside a trace span.
 */
package app.icons;

public final class CheckPermissionUploadTask implements Runnable {
    public final LocationEngine locationManager;
    public final String source;

    @Override
    public void run() {
        CoroutineTrace.begin("LocationManager@8f6a.checkPermissionAndUploadStatusAsync$1");
        try {
            ((LocationSessionStarter) this.locationManager.fallbackValue.getValue()).start(null);
            this.locationManager.telemetry.postLocationInfo(null);
        } catch (Throwable th) {
            // Rethrow unless the filter accepts swallowing this failure
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        CoroutineTrace.end("LocationManager@8f6a.checkPermissionAndUploadStatusAsync$1");
    }

    public CheckPermissionUploadTask(LocationEngine locationManager, String source) {
        this.locationManager = locationManager;
        this.source = source;
    }
}
