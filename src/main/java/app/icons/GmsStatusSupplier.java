/*
 * Reports the app's location access level as a number: 2 for full access, 1 for partial access and
 * 0 for neither. Full access is checked first.
 */
package app.icons;

import permissions.LocationPermissions;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GmsStatusSupplier extends Lambda<Integer> implements Function0<Integer> {
    public final LocationEngine engine;

    public GmsStatusSupplier(LocationEngine engine) {
        super(0);
        this.engine = engine;
    }

    @Override
    public final Integer invoke() {
        LocationEngine manager = engine;
        return Integer.valueOf(LocationPermissions.hasFineLocation(manager.context) ? 2 : LocationPermissions.hasCoarseLocation(manager.context) ? 1 : 0);
    }
}
