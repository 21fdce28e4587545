/*
 * Answers the location pipeline's gating questions by reading live state from one
 * LocationClientImpl, bound to the generation it was created for. Each check reads the client's
 * fields at call time, so answers change as the consent controller, init params, foreground flag
 * and generation change. isInitialized turns false once the client moves past this generation, so
 * a condition held by older work reports itself stale.
 */
package app.icons;

import android.content.Context;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.core.LocationClientImpl;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

public final class LocationConditionImpl implements LocationCondition {
    public final LocationClientImpl client;
    public final long generation;

    public LocationConditionImpl(LocationClientImpl client, long generation) {
        this.client = client;
        this.generation = generation;
    }

    @Override
    public CertResult getCertResult(Cert cert) {
        // Returns null when there is no consent controller, no default state, or a null cert;
        // otherwise returns the entry keyed by the cert's token, which may itself be null.
        BaseBridge controller = this.client.consentController;
        CertResult certResult = null;
        if (controller != null) {
            ControllerSnapshot snapshot = controller.getDefaultState();
            if (snapshot != null && cert != null) {
                certResult = (CertResult) snapshot.certResults.get(cert.certToken());
            }
        }
        return certResult;
    }

    @Override
    public String getBtmValue() {
        CopyOnWriteArrayList copyOnWriteArrayList = LocationEventTracker.listeners;
        BtmProvider btmProvider = LocationEventTracker.btmProvider;
        if (btmProvider != null) {
            return btmProvider.getBtm();
        }
        return null;
    }

    @Override
    public String getSessionKey() {
        return this.client.getLocationPermissionState();
    }

    @Override
    public boolean isBlockedByPolicy() {
        Function0<Boolean> backgroundProvider;
        // Outside the foreground the request is blocked outright; in the foreground the optional
        // background provider decides, and without one nothing is blocked.
        if (!this.client.foreground.get()) {
            return true;
        }
        LocationInitParams initParams = this.client.initParams;
        if (initParams != null && (backgroundProvider = initParams.backgroundProvider) != null) {
            return backgroundProvider.invoke();
        }
        return false;
    }

    @Override
    public boolean isInitialized() {
        return this.client.isStarted.get() && !this.client.isStaleGeneration(this.generation);
    }

    @Override
    public boolean isLocationAllowed() {
        Function0<String> componentSupplier;
        // Order matters: consent comes first; then a missing or unblocked controller allows; a
        // blocked controller allows only when the component supplier yields a non-null name that
        // the controller supports.
        if (!this.client.isConsented()) {
            return false;
        }
        BaseBridge controller = this.client.consentController;
        if (controller == null) {
            return true;
        }
        if (!controller.isBlocked()) {
            return true;
        }
        LocationInitParams initParams = this.client.initParams;
        if (initParams == null || (componentSupplier = initParams.componentSupplier) == null) {
            return false;
        }
        String component = (String) componentSupplier.invoke();
        if (component == null) {
            return false;
        }
        return controller.isSupported(component);
    }

    @Override
    public boolean isLocationServiceOff() {
        Context context = this.client.appContext;
        // False when the app context is unset; otherwise true for any nonzero result of
        // checkLocationPermission.
        return context != null && !(this.client.isLocationServiceEnabled(context) && this.client.isLocationPermissionGranted(context));
    }

    @Override
    public boolean isRegionBlocked() {
        // Uses only the first element of the pair that checkBlockedRegion returns.
        return (Boolean) this.client.checkBlockedRegion().getFirst();
    }

    @Override
    public boolean isYuBlocked() {
        BaseBridge controller = this.client.consentController;
        // True only when a controller exists and its code is -10002, the code that
        // LocationResultTask maps to AGE_RESTRICTED.
        return controller != null && controller.getCode() == -10002;
    }
}
