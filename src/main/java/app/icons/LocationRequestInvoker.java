/*
 * Adapts a location request to a five-argument function. The certificate, time, radius, result
 * callback and error callback are passed through to the manager's current request handler with
 * default options.
 */
package app.icons;

import common.BpeaHandlerHolder;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Lambda;

public final class LocationRequestInvoker extends Lambda<LocationHandle> implements Function5<Cert, Long, Float, Function2<? super LocationData, ? super Long, ? extends Unit>, Function0<? extends Unit>, LocationHandle> {
    public final LocationEngine client;

    public LocationRequestInvoker(LocationEngine client) {
        super(5);
        this.client = client;
    }

    @Override
    public LocationHandle invoke(Cert cert, Long time, Float radius, Function2<? super LocationData, ? super Long, ? extends Unit> callback, Function0<? extends Unit> errorCallback) {
        // Generic entry point: casts each argument, unboxing time and radius through Number, and
        // delegates to the typed overload.
        return this.invoke((Cert) cert, ((Number) time).longValue(), ((Number) radius).floatValue(), (Function2) callback, (Function0) errorCallback);
    }

    public LocationHandle invoke(Cert certIn, long timeIn, float radiusIn, Function2<? super LocationData, ? super Long, ? extends Unit> callbackIn, Function0<? extends Unit> errorCallbackIn) {

        // When the current scene is not allowed, no request is made and null is returned in place
        // of a handle, so callers must handle a missing handle.
        if (!this.client.isSceneAllowed()) {
            return null;
        }

        // The handler is fetched on each call, so a change in the manager's decision result
        // applies to later requests.
        LocationRequestHandler handler = this.client.getDecisionResult();

        return handler.requestUpdates(certIn, timeIn, radiusIn, BpeaHandlerHolder.handler, callbackIn, errorCallbackIn);
    }
}
