/*
 * Wraps a session callback and the session's final state into a no-argument task; running it
 * reports the stop through the callback's onStopped.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReportStoppedTask extends Lambda<Unit> implements Function0<Unit> {
    public final LocationSessionCallback listener;
    public final TrackingRegistration state;

    public ReportStoppedTask(LocationSessionCallback callback, TrackingRegistration state) {
        super(0);
        this.listener = callback;
        this.state = state;
    }

    public Unit invoke() {
        LocationSessionCallback callback = this.listener;
        TrackingRegistration locationState = this.state;

        CancelReason reason = locationState.cancelReason;
        SessionError errorCode = locationState.errorCode;
        // A state may carry no error code, so the enum is only touched when one is present.
        if (errorCode != null) {
            errorCode.name();
        }

        callback.onStopped();

        return Unit.INSTANCE;
    }
}
