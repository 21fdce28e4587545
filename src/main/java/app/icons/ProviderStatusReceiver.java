/*
 * Receives system broadcasts for a LocationRequestContext and turns each one into a scheduled
 * provider status check. onReceive first picks a wrapper: an ALARM hold when the registry tags the
 * intent, wake timing when tracking is on, or no wrapper. It then calls handleStatusChange, which
 * reports actions not on the allow list, records connectivity changes and asks the context's
 * scheduler to run.
 */
package app.icons;

import common.LocationLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class ProviderStatusReceiver extends BroadcastReceiver {
    public final LocationRequestContext statusManager;

    public static void handleStatusChange(ProviderStatusReceiver receiver, Intent intent) {
        if (!ActivityTracker.disabled && intent != null) {
            List list = ReceiverAllowList.allowList;
            String action = intent.getAction();
            // An action missing from the allow list is reported only when the tracker is not
            // disabled and shouldReport agrees for this callback name.
            if (!((ArrayList) list).contains(action) && ReceiverAllowList.shouldReport("onBroadcastReceiverReceive")) {
                ReceiverMonitor.report();
            }
        }
        String currentAction = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(currentAction)) {
            NetworkChangeTracker.recordChange();
        }
        LocationLog.i("AppStatus", "onReceive");
        // Every broadcast, whatever its action, ends in this schedule call with 1000L and the
        // "provider_status_change" key.
        receiver.statusManager.manager.checkPermissionAndUploadStatus(1000L, "provider_status_change");
    }

    public ProviderStatusReceiver(LocationRequestContext statusManager) {
        this.statusManager = statusManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String tag = PendingIntentRegistry.tagFor(intent, this);
            if (tag != null) {
                HoldSource holdSource = HoldSource.ALARM;
                PendingIntentFlag.enter(holdSource, tag);
                try {
                    handleStatusChange(this, intent);
                    return;
                } finally {
                    // exit runs in finally, so the hold is released even if handling throws.
                    PendingIntentFlag.exit(holdSource, tag);
                }
            }
            if (!PendingIntentRegistry.shouldTrack()) {
                handleStatusChange(this, intent);
                return;
            }
            // The start time is taken before handling, so the posted wake event covers the whole
            // call.
            long startTime = SystemClock.elapsedRealtime();
            try {
                handleStatusChange(this, intent);
            } finally {
                PendingIntentRegistry.postWakeEvent(this, intent, startTime, SystemClock.elapsedRealtime());
            }
        } catch (Throwable unused) {
            // If the tagging, hold or timing calls throw, handleStatusChange runs once more here
            // without any wrapper.
            handleStatusChange(this, intent);
        }
    }
}
