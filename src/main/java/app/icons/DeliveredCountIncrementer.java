/*
 * Action that increments the delivered_result_count counter in the captured stats by one each time
 * it is invoked.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeliveredCountIncrementer extends Lambda<Unit> implements Function0<Unit> {
    public final LocationStats stats;

    public DeliveredCountIncrementer(LocationStats stats) {
        super(0);
        this.stats = stats;
    }

    @Override
    public final Unit invoke() {
        this.stats.increment("delivered_result_count");
        return Unit.INSTANCE;
    }
}
