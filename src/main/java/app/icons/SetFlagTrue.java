/*
 * Callback that marks a shared boolean holder as true when run, letting a caller learn afterwards
 * that the action happened.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SetFlagTrue extends Lambda<Unit> implements Function0<Unit> {
    public final Ref.BooleanRef flag;

    public SetFlagTrue(Ref.BooleanRef flag) {
        super(0);
        this.flag = flag;
    }

    public Unit invoke() {
        this.flag.element = true;
        return Unit.INSTANCE;
    }
}
