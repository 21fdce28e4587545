/*
 * Runs a location request asynchronously by launching a coroutine on the IO dispatcher that
 * carries the request, the client, the upload pipeline and the three callbacks.
 */
package app.icons;

import common.PlatformHooks;

import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LocationRequestRunner implements LocationRequester {
    public final LocationClientImpl client;
    public final LocationUploadPipeline pipeline;

    public LocationRequestRunner(LocationClientImpl client, LocationUploadPipeline pipeline) {
        this.client = client;
        this.pipeline = pipeline;
    }

    @Override
    public void requestLocation(LocationContext context, Function0<Boolean> isSessionValid, Function0<Unit> onDone, Function1<? super TypedHolder<Unit>, Unit> onResult) {
        // Returns as soon as the coroutine is launched; all further work and callback calls happen
        // inside LocationRequestCoroutine.
        PlatformHooks.launchCoroutine(IoDispatcher.INSTANCE, new LocationRequestCoroutine(onDone, this.client, onResult, this.pipeline, context, isSessionValid));
    }
}
