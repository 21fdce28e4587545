/*
 * Reverses RegisterReceiverTask: it unregisters the context's callback receiver when the shared
 * started flag says it is registered, then clears the flag. run wraps this in a trace span and
 * rethrows throwables that the filter does not mark as ignorable.
 */
package app.icons;

import common.PlatformHooks;
import common.LocationLog;

import android.content.Context;

public final class UnregisterReceiverTask implements Runnable {
    public final Context context;
    public final LocationRequestContext statusManager;

    public final void unregisterReceiver() {
        // When nothing is registered, no unregister call is made.
        if (!this.statusManager.started.get()) {
            return;
        }
        try {
            try {
                Context resolvedContext = PlatformHooks.applicationContextOf(this.context);
                if (resolvedContext != null) {
                    PlatformHooks.unregisterReceiverSafely(resolvedContext, this.statusManager.statusReceiver);
                }
            } catch (Throwable th) {
                LocationLog.e("AppStatus",
                        StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("unregisterReceiver failed: ").append(th.getMessage())),
                        th);
            }
        } finally {
            // Cleared in finally even after a failed unregister, so a later RegisterReceiverTask
            // run is not blocked by a stale true value.
            this.statusManager.started.set(false);
        }
    }

    public UnregisterReceiverTask(LocationRequestContext statusManager, Context context) {
        this.statusManager = statusManager;
        this.context = context;
    }

    @Override
    public void run() {
        CoroutineTrace.begin("AppStatusManager@9e6.unregisterReceiver$1");
        try {
            unregisterReceiver();
        } catch (Throwable th) {
            // Rethrow unless the filter accepts swallowing this failure
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        // Reached only when nothing was rethrown.
        CoroutineTrace.end("AppStatusManager@9e6.unregisterReceiver$1");
    }
}
