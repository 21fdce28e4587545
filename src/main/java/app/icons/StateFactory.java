/*
 * Factory that builds a fresh LocationSessionState for the captured manager each time it is
 * invoked; nothing is cached between calls.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StateFactory extends Lambda<LocationSessionState> implements Function0<LocationSessionState> {
    public final LocationEngine engine;

    public StateFactory(LocationEngine engine) {
        super(0);
        this.engine = engine;
    }

    @Override
    public final LocationSessionState invoke() {
        return new LocationSessionState(engine);
    }
}
