/*
 * Boolean supplier that answers false on every call, whatever the location manager it holds.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AlwaysFalseClientCheck extends Lambda<Boolean> implements Function0<Boolean> {
    public final LocationEngine client;

    public AlwaysFalseClientCheck(LocationEngine manager) {
        super(0);
        this.client = manager;
    }

    public Boolean invoke() {
        return false;
    }
}
