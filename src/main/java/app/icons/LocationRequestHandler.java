/*
 * A source of locations: the last known one, a single current one, continuous updates, and a
 * release of every pending request. levelProvider gives the permission level (0 none, 1 coarse,
 * 2 fine) that picks the providers.
 */
package app.icons;

import android.os.Handler;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public abstract class LocationRequestHandler {
    public final Function0<Integer> levelProvider;

    protected LocationRequestHandler(Function0<Integer> levelProvider) {
        this.levelProvider = levelProvider;
    }

    public abstract LocationData getLastLocation(Cert cert);

    public abstract void requestLocation(Cert cert, Handler handler, Consumer<LocationData> consumer);

    public abstract LocationHandle requestUpdates(Cert cert, long intervalMs, float distance, BPEAHandler handler, Function2 onLocation, Function0 onError);

    public abstract void release();
}
