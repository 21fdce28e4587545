/*
 * Predicate over location strategies that keeps only those marked as sensor requests, by checking
 * for the SensorRequestMarker type.
 */
package app.icons;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ProviderTypeFilter extends Lambda<Boolean> implements Function1<LocationStrategy, Boolean> {

    public ProviderTypeFilter() {
        super(1);
    }

    @Override
    public Boolean invoke(LocationStrategy strategy) {
        return strategy instanceof SensorRequestMarker;
    }

}
