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

    public ConsentResultHandler(ConsentConfig consentOwner, LocationClientImpl client, long callerId, long generation, Function2<? super Integer, ? super String, Unit> callback) {
        this.consentOwner = consentOwner;
        this.client = client;
        this.generation = generation;
        this.callback = (Function2<Integer, String, Unit>) callback;
    }

    @Override
    public void onConsentResult(ConsentResult consentResult) {
        LocationLog.i("LocationClient", StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("onConsentResult ").append(consentResult)));
        // Dereferences consentOwner, so a null owner throws NullPointerException before
        // initLocationManager runs.
        this.consentOwner.getClass();
        // Runs for any result value; the result is only used in the log line.
        this.client.initLocationManager(this.generation, this.callback);
    }
}
