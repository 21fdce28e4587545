/*
 * Boolean supplier that returns false on every call, regardless of the location manager it keeps.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AlwaysFalseSupplier extends Lambda<Boolean> implements Function0<Boolean> {
    public final LocationEngine client;

    public AlwaysFalseSupplier(LocationEngine client) {
        super(0);
        this.client = client;
    }

    public Boolean invoke() {
        return false;
    }
}
