/*
 * Action that records one started upload. It adds one to the stats' postCount field and also
 * increments the gps_post_count counter, so both move together.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PostCountIncrementer extends Lambda<Unit> implements Function0<Unit> {
    public final LocationStats stats;

    public PostCountIncrementer(LocationStats stats) {
        super(0);
        this.stats = stats;
    }

    @Override
    public final Unit invoke() {
        LocationStats counters = this.stats;
        counters.postCount += 1L;
        counters.increment("gps_post_count");
        return Unit.INSTANCE;
    }
}
