/*
 * Runnable that cancels every request in the manager's request pool, but only if the lazy pool
 * already exists, so cancelling never creates it. Throwables that ThreadUtilsKt.shouldSwallow
 * accepts are dropped; the rest are rethrown.
 */
package app.icons;

public final class CancelAllRequestsTask implements Runnable {
    public final LocationEngine manager;

    public CancelAllRequestsTask(LocationEngine manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CoroutineTrace.begin("LocationManager@8f6a.cancelAllRequests$1");
        try {
            if (this.manager.cachedValue.isInitialized()) {
                ((LocationRequestHandler) this.manager.cachedValue.getValue()).release();
            }
        } catch (Throwable th) {
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        CoroutineTrace.end("LocationManager@8f6a.cancelAllRequests$1");
    }
}
