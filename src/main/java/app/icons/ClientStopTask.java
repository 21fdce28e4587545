/*
 * Tears down a location client in a fixed order. It cancels a pending runnable, stops the
 * app-status task and posts receiver unregistration, and unregisters the bridge task. It then
 * stops and clears the location manager and reports a cancel reason to the policy. Finally it
 * calls each error listener with the code and message from the stored LocationData. Each
 * collaborator that is null-checked is simply skipped when it is null.
 */
package app.icons;

import common.MainHandlerHolder;
import common.BpeaHandlerHolder;
import common.PlatformHooks;
import common.LocationLog;

import android.content.Context;
import android.os.Handler;

import com.bytedance.i18n.location.api.LocationData;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ClientStopTask extends Lambda<Unit> implements Function0<Unit> {
    public final SessionError error;
    public final LocationTask callbackRegistration;
    public final LocationPolicy policy;
    public final LocationData errorInfo;
    public final Context context;
    public final LocationRequestContext receiverHolder;
    public final Runnable pendingTask;
    public final List<Function2<Integer, String, Unit>> errorListeners;
    public final BaseBridge bridge;
    public final LocationEngine locationEngine;

    public ClientStopTask(Runnable runnable, Context context, LocationRequestContext requestContext, LocationTask task, BaseBridge bridge, LocationEngine engine, SessionError err, LocationPolicy policy, List<? extends Function2<? super Integer, ? super String, Unit>> list, LocationData data) {
        super(0);
        this.pendingTask = runnable;
        this.context = context;
        this.receiverHolder = requestContext;
        this.callbackRegistration = task;
        this.bridge = bridge;
        this.locationEngine = engine;
        this.error = err;
        this.policy = policy;
        this.errorListeners = (List<Function2<Integer, String, Unit>>) (List) list;
        this.errorInfo = data;
    }

    @Override
    public final Unit invoke() {
        Runnable task = this.pendingTask;
        // Removes the runnable from BpeaHandlerHolder.handler's queue so it will not run later.
        if (task != null) {
            ((Handler) BpeaHandlerHolder.handler).removeCallbacks(task);
        }
        Context appContext = this.context;
        // The status teardown needs both the context and the request context; if either is null
        // the whole step is skipped.
        if (appContext != null) {
            LocationRequestContext requestContext = this.receiverHolder;
            if (requestContext != null) {
                String appStateTag = "AppStatus";
                LocationLog.d(appStateTag, "stopTasks");
                final Handler handler = MainHandlerHolder.handler;
                handler.removeCallbacks(requestContext.cancelTask);
                LocationLog.d(appStateTag, "unregisterReceiver");
                // Unregistration is posted to MainHandlerHolder.handler instead of running on the
                // calling thread, after the status task has been removed from that handler.
                PlatformHooks.post(handler, new UnregisterReceiverTask(requestContext, appContext));
            }
        }
        LocationTask registration = this.callbackRegistration;
        if (registration != null) {
            if (bridge != null) {
                bridge.unregister(registration);
            }
        }
        LocationEngine engine = this.locationEngine;
        if (engine != null) {
            engine.stop();
        }
        // Clearing holds the manager's monitor and then the listeners map's monitor, in that
        // order, while state and listeners are wiped.
        LocationEngine engineToClear = this.locationEngine;
        if (engineToClear != null) {
            synchronized (engineToClear) {
                engineToClear.reset();
                synchronized (engineToClear.cachedLocations) {
                    ((LinkedHashMap) engineToClear.cachedLocations).clear();
                }
            }
        }
        // A null error code is reported as SDK_DEINITIALIZED; a non-null one is reported as
        // POLICY_INVALIDATED, and the code is passed along.
        CancelReason reason = error == null ? CancelReason.SDK_DEINITIALIZED : CancelReason.POLICY_INVALIDATED;
        LocationPolicy failureTarget = this.policy;
        if (failureTarget != null) {
            failureTarget.stopAll(reason, error);
        }
        LocationData data = this.errorInfo;
        // The LocationData is read only inside the loop, so with an empty listener list its fields
        // are never accessed.
        for (Function2<Integer, String, Unit> listener : this.errorListeners) {
            listener.invoke(data.errCode, data.errMsg);
        }
        return Unit.INSTANCE;
    }
}
