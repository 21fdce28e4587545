/*
 * Adapts a three-argument call into a single location request on the manager's current request handler,
 * passing the cert, handler and callback through unchanged.
 */
package app.icons;

import android.os.Handler;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public final class CurrentLocationRequester extends Lambda<Unit> implements Function3<Cert, Handler, Consumer<LocationData>, Unit> {
    public final LocationEngine engine;

    public CurrentLocationRequester(LocationEngine engine) {
        super(3);
        this.engine = engine;
    }

    @Override
    public final Unit invoke(Cert cert, Handler handler, Consumer<LocationData> callback) {
        // getDecisionResult() is fetched again on every call rather than stored.
        engine.getDecisionResult().requestLocation(cert, handler, callback);
        return Unit.INSTANCE;
    }
}
