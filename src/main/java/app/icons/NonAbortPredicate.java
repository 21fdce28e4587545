/*
 * Predicate over strategies that returns false for CacheRequestMarker instances and true for
 * everything else, null included.
 */
package app.icons;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NonAbortPredicate extends Lambda<Boolean> implements Function1<LocationStrategy, Boolean> {
    public NonAbortPredicate() {
        super(1);
    }

    @Override
    public final Boolean invoke(LocationStrategy strategy) {
        return Boolean.valueOf(!(strategy instanceof CacheRequestMarker));
    }
}
