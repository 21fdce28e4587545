/*
 * Integer supplier that returns 0 on every call, for use wherever a constant zero count or default
 * is taken as a function.
 */
package app.icons;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ZeroSupplier extends Lambda<Integer> implements Function0<Integer> {

    public ZeroSupplier() {
        super(0);
    }

    @Override
    public Integer invoke() {
        return 0;
    }

}
