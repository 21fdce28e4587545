/*
 * Deferred location lookup that, when run, asks the gated source's underlying location source for
 * a location under the certificate given at construction and returns whatever it yields.
 */
package app.icons;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LocationLookup extends Lambda<LocationData> implements Function0<LocationData> {
    public final PolicyGatedLocationSource locator;
    public final Cert cert;

    public LocationLookup(PolicyGatedLocationSource locator, Cert cert) {
        super(0);
        this.locator = locator;
        this.cert = cert;
    }

    public LocationData invoke() {
        return this.locator.inner.getLastLocation(this.cert);
    }
}
