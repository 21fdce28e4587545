/*
 * Deferred action that releases the requests of the manager's location source when invoked; the
 * provider name is fixed at construction.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProviderStopAction extends Lambda<Unit> implements Function0<Unit> {
    public final LocationEngine engine;

    public final String providerName;

    public ProviderStopAction(LocationEngine engine, String provider) {
        super(0);
        this.engine = engine;
        this.providerName = provider;
    }

    @Override
    public final Unit invoke() {
        this.engine.getDecisionResult().release();
        return Unit.INSTANCE;
    }
}
