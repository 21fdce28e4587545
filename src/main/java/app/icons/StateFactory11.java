/*
 * Factory that builds a fresh LocationSessionState for the captured manager each time it is
 * invoked; nothing is cached between calls.
 */
package app.icons;

import kotlin.jvm.functions.Function0;

public final class StateFactory11 extends FunctionBase implements Function0<LocationSessionState> {
    public final LocationManager2 engine;

    public StateFactory11(LocationManager2 engine) {
        super(0);
        this.engine = engine;
    }

    @Override
    public final LocationSessionState invoke() {
        return new LocationSessionState(engine);
    }
}
