/*
 * Callback that sets a shared boolean holder to true when invoked, so the code holding that holder
 * can later see that it ran.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FlagSetter extends Lambda<Unit> implements Function0<Unit> {
    public final Ref.BooleanRef flagRef;

    public FlagSetter(Ref.BooleanRef flag) {
        super(0);
        this.flagRef = flag;
    }

    @Override
    public final Unit invoke() {
        this.flagRef.element = true;
        return Unit.INSTANCE;
    }
}
