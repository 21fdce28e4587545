/*
 * Action that adds one to the updateCount field of the captured stats each time it is invoked.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CounterIncrementer extends Lambda<Unit> implements Function0<Unit> {
    public final LocationStats stats;

    public CounterIncrementer(LocationStats stats) {
        super(0);
        this.stats = stats;
    }

    @Override
    public final Unit invoke() {
        this.stats.updateCount += 1L;
        return Unit.INSTANCE;
    }
}
