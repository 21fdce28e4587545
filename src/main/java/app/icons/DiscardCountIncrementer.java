/*
 * Action that increments the gps_discard_count counter in the captured stats; the fix handler runs
 * it when a queued upload is replaced.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DiscardCountIncrementer extends Lambda<Unit> implements Function0<Unit> {
    public final LocationStats stats;

    public DiscardCountIncrementer(LocationStats stats) {
        super(0);
        this.stats = stats;
    }

    @Override
    public final Unit invoke() {
        this.stats.increment("gps_discard_count");
        return Unit.INSTANCE;
    }
}
