/*
 * Factory that builds a fresh LocationSessionState for the captured manager each time it is
 * invoked; nothing is cached between calls.
 */
package app.icons;

import kotlin.jvm.functions.Function0;

public final class StateFactory extends FunctionBase implements Function0<LocationSessionState> {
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
