/*
 * Supplies a request handler by asking the location manager for its current decision result each
 * time it is invoked, so the choice is not fixed at construction.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CacheProviderSupplier extends Lambda<LocationRequestHandler> implements Function0<LocationRequestHandler> {

    public final LocationEngine client;

    public CacheProviderSupplier(LocationEngine client) {
        super(0);
        this.client = client;
    }

    @Override
    public LocationRequestHandler invoke() {
        return client.getDecisionResult();
    }

}
