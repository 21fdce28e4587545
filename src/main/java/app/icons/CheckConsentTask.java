/*
 * Checks whether the user must grant consent before location setup, and reports the outcome
 * through an optional callback that takes a code and a message. A stale init generation is dropped
 * silently, and missing params give -10000. A blocked consent controller that rejects the current
 * component leads either to a permission check on the current activity, handled by
 * ConsentResultHandler, or to -1003 "unconsented" when there is no config or activity. In every
 * other case it reports success or starts the location manager.
 */
package app.icons;

import common.LocationLog;

import android.app.Activity;

import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CheckConsentTask implements Runnable {
    public final Function2<Integer, String, Unit> callback;
    public final long callerId;
    public final LocationClientImpl client;
    public final long initGeneration;

    public final void checkConsent() {
        LocationLog.i("LocationClient", "checkConsent:");
        // A newer init has begun, so this check ends here and the callback is not invoked.
        if (client.isStaleGeneration(initGeneration)) {
            LocationLog.w("LocationClient", "checkConsent: stale init generation ignored", null);
            return;
        }
        LocationInitParams initParams = client.initParams;
        if (initParams == null) {
            LocationLog.w("LocationClient", "checkConsent: params unavailable", null);
            if (callback != null) {
                callback.invoke(-10000, "not_initialized");
                return;
            }
            return;
        }
        BaseBridge controller = client.consentController;
        if (controller != null && controller.isBlocked()) {
            // The controller field is read again before each use and checked for null each time.
            BaseBridge currentBridge = client.consentController;
            // Consent is needed only when the controller is blocked and also rejects the component
            // name from componentSupplier. If either condition is false, control falls through to
            // the no-consent path.
            if (currentBridge != null && !currentBridge.isSupported((String) initParams.componentSupplier.invoke())) {
                LocationLog.i("LocationClient", "checkConsent: need consent");
                Function0 localeProvider = initParams.upperLocaleProvider;
                // Used only as a tag for the SdkMonitor error reports below, and may be null.
                String upperLocale = localeProvider != null ? (String) localeProvider.invoke() : null;
                ConsentConfig consentConfig = initParams.reportSink;
                if (consentConfig != null) {
                    LocationLog.i("LocationClient", "checkConsent:");
                    Activity activity = (Activity) consentConfig.activityProvider.invoke();
                    if (activity != null) {
                        LocationLog.i("LocationClient",
                                StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("checkConsent: ").append(activity)));
                        // Both flags are set before the permission check starts, so they are
                        // already true while the consent request is pending.
                        client.inFlightRequests.set(true);
                        client.locationReady.set(true);
                        // The handler receives the config, client, caller id, generation and
                        // callback, and checkPermission delivers the consent result to it.
                        ConsentResultHandler consentResultHandler = new ConsentResultHandler(consentConfig, client, callerId, initGeneration, callback);
                        BaseBridge consentController = client.consentController;
                        if (consentController != null) {
                            // This task does not invoke the callback on this path; the handler
                            // passed to checkPermission receives the outcome.
                            consentController.checkPermission(activity, consentConfig.cert, (ConsentRequest) consentConfig.requestProvider.invoke(), consentResultHandler);
                            return;
                        }
                    }
                    LocationLog.e("LocationClient", "checkConsent: activity is null, can't show consent", null);
                    if (callback != null) {
                        callback.invoke(-1003, "unconsented");
                    }
                    SdkMonitor.reportConsentError(upperLocale, "Null activity");
                    return;
                }
                LocationLog.w("LocationClient", "init: no PermissionDowngradeConsentConfig", null);
                SdkMonitor.reportConsentError(upperLocale, "No PermissionDowngradeConsentConfig");
                if (callback != null) {
                    callback.invoke(-1003, "unconsented");
                }
                return;
            }
        }
        // Reached when there is no controller, when it is not blocked, or when it supports the
        // component.
        LocationLog.e("LocationClient", "init: not need consent", null);
        // An already initialized client reports success at once. Otherwise initLocationManager
        // receives the generation and the callback.
        if (client.isInitialized()) {
            if (callback != null) {
                callback.invoke(0, "success");
                return;
            }
            return;
        } else {
            client.initLocationManager(initGeneration, callback);
            return;
        }
    }

    public CheckConsentTask(LocationClientImpl client, long callerId, long initGeneration, Function2<? super Integer, ? super String, Unit> callback) {
        this.client = client;
        this.callerId = callerId;
        this.initGeneration = initGeneration;
        this.callback = (Function2<Integer, String, Unit>) callback;
    }

    @Override
    public void run() {
        CoroutineTrace.begin("LocationClientImpl@13bd.checkConsentAsync$1");
        try {
            checkConsent();
        } catch (Throwable th) {
            // Rethrow unless the filter accepts swallowing this failure
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        CoroutineTrace.end("LocationClientImpl@13bd.checkConsentAsync$1");
    }
}
