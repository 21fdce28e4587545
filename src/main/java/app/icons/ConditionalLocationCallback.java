/*
 * Wraps a location callback so each delivery is passed through only while the gated source's
 * policy still allows its certificate. A location that arrives after permission is withdrawn is
 * silently dropped.
 */
package app.icons;

import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ConditionalLocationCallback extends Lambda<Unit> implements Function2<LocationData, Long, Unit> {
    public final PolicyGatedLocationSource locator;
    public final Function2<? super LocationData, ? super Long, Unit> callback;


    public ConditionalLocationCallback(PolicyGatedLocationSource locator, Function2<? super LocationData, ? super Long, Unit> callback) {
        super(2);
        this.locator = locator;
        this.callback = callback;
    }

    public Unit invoke(LocationData location, long timestamp) {
        PolicyGatedLocationSource source = this.locator;
        Function2<? super LocationData, ? super Long, Unit> callback = this.callback;

        // The policy is checked on every delivery rather than once, so a revocation takes effect
        // on the next update.
        if (source.validator.isActive(source.policy)) {
            callback.invoke(location, timestamp);
        }

        return Unit.INSTANCE;
    }

    /**
     * Generic two-argument entry point: casts the location and unboxes the timestamp through
     * Number, then delegates to the typed overload.
     */
    @Override
    public Unit invoke(LocationData location, Long timestamp) {
        return this.invoke((LocationData) location, ((Number) timestamp).longValue());
    }
}
