/*
 * Forwards a five-argument location request to the pipeline's requestFunction. The interval is
 * unboxed to a long and the distance to a float before they are passed on. The cert, fix callback
 * and final function go through unchanged.
 */
package app.icons;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Lambda;

public final class LocationRequestDelegate extends Lambda<LocationHandle> implements Function5<Cert, Long, Float, Function2<? super LocationData, ? super Long, ? extends Unit>, Function0<? extends Unit>, LocationHandle> {
    public final LocationUploadPipeline delegate;

    public LocationRequestDelegate(LocationUploadPipeline pipeline) {
        super(5);
        this.delegate = pipeline;
    }

    @Override
    public final LocationHandle invoke(Cert cert, Long interval, Float distance, Function2<? super LocationData, ? super Long, ? extends Unit> callback, Function0<? extends Unit> errorCallback) {
        // requestFunction is read on every call, so the call uses whatever function the pipeline
        // holds at that moment.
        return (LocationHandle) ((Function5) this.delegate.locationFactory).invoke(cert, interval, distance, callback, errorCallback);
    }
}
