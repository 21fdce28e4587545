/*
 * Logs each step of an in-app precise-location consent session, tagged with the trigger that
 * opened it, and clears a flag in flagHolder when the first result arrives. The caller supplies
 * the resultDelivered AtomicBoolean, so every listener built with the same instance shares one
 * first-result gate.
 */
package app.icons;

import common.LocationLog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PreciseConsentSessionListener implements ConsentSessionListener {
    public final ConsentTrigger trigger;
    /**
     * Must be false before a result arrives for that result to reach the flag update; onResult
     * sets it to true and never resets it.
     */
    public final AtomicBoolean resultDelivered;
    public final AtomicBooleanHolder flagHolder;

    public PreciseConsentSessionListener(ConsentTrigger trigger, AtomicBoolean resultDelivered, AtomicBooleanHolder flagHolder) {
        this.trigger = trigger;
        this.resultDelivered = resultDelivered;
        this.flagHolder = flagHolder;
    }

    @Override
    public void onRequest(ConsentRequestData consentRequestData) {
        // Only logs; the request data changes no state.
        LocationLog.i("InAppPreciseConsentSession", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                .append("request: onRequest, trigger=").append(this.trigger)
                .append(", requestData=").append(consentRequestData)));
    }

    @Override
    public void onResult(ConsentResultData consentResultData) {
        // Only the first result is handled; later ones are just logged.
        if (!this.resultDelivered.compareAndSet(false, true)) {
            LocationLog.i("InAppPreciseConsentSession", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                    .append("request: duplicate onResult, trigger=").append(this.trigger)
                    .append(", resultData=").append(consentResultData)));
            return;
        }
        LocationLog.i("InAppPreciseConsentSession", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                .append("request: onResult, trigger=").append(this.trigger)
                .append(", resultData=").append(consentResultData)));
        // Reached only for the first result, after it has been logged.
        this.flagHolder.flag.set(false);
    }
}
