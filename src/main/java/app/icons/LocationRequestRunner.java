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

    public LocationRequestRunner(LocationClientImpl locationClientImpl, LocationUploadPipeline locationUploadPipeline) {
        this.client = locationClientImpl;
        this.pipeline = locationUploadPipeline;
    }

    @Override
    public void requestLocation(LocationContext locationRequest4, Function0<Boolean> function0, Function0<Unit> function02, Function1<? super TypedHolder<Unit>, Unit> function1) {
        // Returns as soon as the coroutine is launched; all further work and callback calls happen
        // inside LocationRequestCoroutine.
        PlatformHooks.launchCoroutine(IoDispatcher.INSTANCE, new LocationRequestCoroutine(function02, this.client, function1, this.pipeline, locationRequest4, function0));
    }
}
