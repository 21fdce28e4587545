/*
 * Registers the context's callback receiver for location mode and provider change broadcasts, but
 * only while the shared started flag is false. run wraps this in a trace span and rethrows any
 * throwable that the filter does not mark as ignorable.
 */
package app.icons;

import common.PlatformHooks;
import common.LocationLog;

import android.content.Context;
import android.content.IntentFilter;

public final class RegisterReceiverTask implements Runnable {
    public final Context context;
    public final LocationRequestContext statusManager;

    public final void registerReceiver() {
        // When the receiver is already registered, returning here keeps it from being registered
        // twice.
        if (this.statusManager.started.get()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.location.MODE_CHANGED");
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        try {
            Context resolvedContext = PlatformHooks.applicationContextOf(this.context);
            if (resolvedContext != null) {
                PlatformHooks.registerReceiverSafely(resolvedContext, this.statusManager.statusReceiver, intentFilter);
            }
            // Set after the attempt even when resolveContext returns null. A throw skips this line
            // and leaves started false, so a later run can try again.
            this.statusManager.started.set(true);
        } catch (Throwable th) {
            LocationLog.e("AppStatus",
                    StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("registerReceiver failed: ").append(th.getMessage())),
                    th);
        }
    }

    public RegisterReceiverTask(LocationRequestContext statusManager, Context context) {
        this.statusManager = statusManager;
        this.context = context;
    }

    @Override
    public void run() {
        CoroutineTrace.begin("AppStatusManager@9e6.registerReceiver$1");
        try {
            registerReceiver();
        } catch (Throwable th) {
            // Rethrow unless the filter accepts swallowing this failure
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        // Reached only when no throwable escaped, so a rethrow leaves the span open.
        CoroutineTrace.end("AppStatusManager@9e6.registerReceiver$1");
    }
}
