/*
 * Predicate over location strategies that keeps only those marked as cache requests, by checking
 * for the CacheRequestMarker type.
 */
package app.icons;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CacheStrategyFilter extends Lambda<Boolean> implements Function1<LocationStrategy, Boolean> {

    public CacheStrategyFilter() {
        super(1);
    }

    @Override
    public Boolean invoke(LocationStrategy strategy) {
        return strategy instanceof CacheRequestMarker;
    }

}
