/*
 * Bundles what a location request needs: the init config, the manager, the shared LocationClient
 * from LocationServiceHolder, a clock, a provider status receiver and a lazily built
 * LocationCache. The receiver, the task and the cache supplier are each given this object while it
 * is still being constructed.
 */
package app.icons;

import com.bytedance.i18n.location.api.LocationClient;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class LocationRequestContext {
    public final LocationInitParams config;
    public final LocationEngine manager;
    public final LocationClient client;
    public final Function0<Long> clock;
    public final ProviderStatusReceiver statusReceiver;
    public final AtomicBoolean started;
    public final AtomicBoolean active;
    /**
     * Holds a ReportDeviceInfoTask bound to this context.
     */
    public final Runnable cancelTask;
    public final kotlin.Lazy cacheLazy;

    /**
     * The cache is built through ClientCacheSupplier on the first call and reused after that.
     */
    public final LocationCache getLazyState() {
        return (LocationCache) this.cacheLazy.getValue();
    }

    public LocationRequestContext(LocationInitParams config, LocationEngine manager) {
        LocationClient locationClient = LocationServiceHolder.client;
        ClockSupplier clockSupplier = new ClockSupplier();
        this.config = config;
        this.manager = manager;
        this.client = locationClient;
        this.clock = clockSupplier;
        this.statusReceiver = new ProviderStatusReceiver(this);
        this.started = new AtomicBoolean(false);
        // A new context starts active and not registered.
        this.active = new AtomicBoolean(true);
        this.cancelTask = new ReportDeviceInfoTask(this);
        this.cacheLazy = LazyKt.lazy(new ClientCacheSupplier(this));
    }
}
