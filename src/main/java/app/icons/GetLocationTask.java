/*
 * Runnable that performs one location lookup and hands the outcome to the dispatcher, either
 * directly through consume or later through a DispatchingConsumer passed to the requester. The
 * path runs through an age check, the "before_loc" strategies, data supplied by a strategy, and
 * then a live request whose form depends on the cache window. An exception anywhere in fetch is
 * turned into UNEXPECTED_ERROR data.
 */
package app.icons;

import kotlin.jvm.internal.Ref;

import common.LocationLog;

import android.os.Handler;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;
import com.bytedance.i18n.location.api.SensorClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class GetLocationTask implements Runnable {
    public final LocationEngine manager;
    public final LocationDispatcher dispatcher;
    public final LocationOptions options;
    public final String method;
    public final long startTime;
    public final String source;
    /**
     * Shared with the creator; it receives the data that the "before_loc" strategies produced, or
     * null when a live request follows.
     */
    public final Ref.ObjectRef<LocationData> locationRef;
    public final CallbackGroup callbackGroup;
    public final Function3<Cert, Handler, Consumer<LocationData>, Unit> requester;
    public final Handler handler;

    public final void fetch() {
        try {
            // Users who fail the age check get restricted data built from the config, with no
            // strategies and no live request.
            if (!this.manager.isAgeEligible()) {
                this.dispatcher.consume(LocationDataFactory.restricted(this.manager.config.restrictionInfo), this.options, false, this.method, this.startTime, false, null);
                return;
            }
            Cert cert = null;
            LocationContext locationContext = new LocationContext(null, this.options, this.source);
            locationContext.callbackGroup = this.callbackGroup;
            StrategyResult result = this.manager.uploadPipeline.applyStrategies("before_loc", locationContext, new CacheStrategyFilter());
            LocationData failureData = LocationEngine.resolveStrategyError(result);
            // A strategy failure is delivered as is, and no upload is requested.
            if (failureData != null) {
                this.dispatcher.consume(failureData, this.options, false, this.method, this.startTime, false, null);
                return;
            }
            Ref.ObjectRef<LocationData> ref = this.locationRef;
            LocationContext resultContext = result.context;
            LocationData strategyData = resultContext.locationData;
            ref.element = strategyData;
            if (strategyData != null) {
                // Data from a strategy is delivered right away; it asks for an upload when the
                // data is not from cache, or when it is cached and cacheWindow is -2.
                this.dispatcher.consume(strategyData, this.options, !strategyData.isCache || this.options.cacheTimeMs == -2L, this.method, this.startTime, true, null);
                return;
            }
            // Strategies may replace the options; the original ones are the fallback.
            LocationOptions requestOptions = resultContext.options;
            if (requestOptions == null) {
                requestOptions = this.options;
            }
            long cacheWindow = requestOptions.cacheTimeMs;
            // Cache windows of -1 and -2 skip the live request and deliver LocationData.EMPTY; any
            // other value starts one.
            if (cacheWindow != -1L && cacheWindow != -2L) {
                Ref.ObjectRef waiterRef = new Ref.ObjectRef();
                // A ResultWaiter is created only when sensors are enabled in the config and
                // allowed for these options; consume later blocks on it, and otherwise waiterRef
                // stays empty.
                if (this.manager.config.sensorEnabled && this.manager.checkUploadAllowed(LocationType.SENSOR, requestOptions)) {
                    waiterRef.element = new ResultWaiter();
                    SensorClient sensorClient = LocationServiceHolder.sensorClient;
                    sensorClient.requestSensor(IoDispatcher.INSTANCE, LocationEngine.SENSOR_CONFIG, (ErrorCallback) waiterRef.element);
                }
                BpeaData bpeaData = requestOptions.bpeaData;
                // The cert stays null unless the options carry bpea data.
                this.requester.invoke(bpeaData != null ? bpeaData.cert : cert, this.handler, new LocationResultHandler<>(this.dispatcher, requestOptions, this.method, this.startTime, waiterRef));
                return;
            }
            this.dispatcher.consume(LocationData.EMPTY, requestOptions, false, this.method, this.startTime, false, null);
            return;
        } catch (Exception e) {
            // The waiting consumers still receive a result, UNEXPECTED_ERROR, when an exception
            // escapes.
            LocationLog.e("LocationClient", "Unexpected exception in getLocationAsync", e);
            this.dispatcher.consume(LocationData.UNEXPECTED_ERROR.getValue(), this.options, false, this.method, this.startTime, false, null);
            return;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // shouldSwallow decides which throwables stop here; the others propagate.
        CoroutineTrace.begin("LocationManager@8f6a.getLocationAsync$2");
        try {
            fetch();
        } catch (Throwable th) {
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th;
            }
        }
        CoroutineTrace.end("LocationManager@8f6a.getLocationAsync$2");
    }

    public GetLocationTask(LocationEngine manager, LocationDispatcher dispatcher, LocationOptions options, long startTime, String source, Ref.ObjectRef locationRef, CallbackGroup callbackGroup, Function3 requester, Handler handler) {
        this.manager = manager;
        this.dispatcher = dispatcher;
        this.options = options;
        // The method name is fixed to "getCurrent", because the constructor takes no method
        // argument.
        this.method = "getCurrent";
        this.startTime = startTime;
        this.source = source;
        this.locationRef = locationRef;
        this.callbackGroup = callbackGroup;
        this.requester = requester;
        this.handler = handler;
    }
}
