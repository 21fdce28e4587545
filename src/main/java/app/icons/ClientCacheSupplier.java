/*
 * Supplies the location cache by reading it from the request context's cache holder on every call,
 * so a replaced cache is picked up.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClientCacheSupplier extends Lambda<LocationCache> implements Function0<LocationCache> {

    public final LocationRequestContext provider;

    public ClientCacheSupplier(LocationRequestContext provider) {
        super(0);
        this.provider = provider;
    }

    @Override
    public LocationCache invoke() {
        return provider.manager.locationCache;
    }
}
