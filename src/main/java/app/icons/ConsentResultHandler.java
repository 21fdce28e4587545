/*
 * Logs a consent result and then asks the location client to initialize its location manager for
 * the generation and callback captured at construction.
 */
package app.icons;

import common.LocationLog;

import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConsentResultHandler implements ConsentResultListener {
    public final ConsentConfig consentOwner;
    public final LocationClientImpl client;
    public final long generation;
    public final Function2<Integer, String, Unit> callback;

    public ConsentResultHandler(ConsentConfig consentOwner, LocationClientImpl locationClientImpl, long j, long j2, Function2<? super Integer, ? super String, Unit> function2) {
        this.consentOwner = consentOwner;
        this.client = locationClientImpl;
        this.generation = j2;
        this.callback = (Function2<Integer, String, Unit>) function2;
    }

    @Override // X.ConsentResultListener
    public void onConsentResult(ConsentResult consentResult) {
        LocationLog.i("LocationClient", StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("onConsentResult ").append(consentResult)));
        // Dereferences consentOwner, so a null owner throws NullPointerException before
        // initLocationManager runs.
        this.consentOwner.getClass();
        // Runs for any result value; the result is only used in the log line.
        this.client.initLocationManager(this.generation, this.callback);
    }
}
