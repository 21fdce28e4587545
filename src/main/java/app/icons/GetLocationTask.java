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
                LocationDispatcher locationDispatcher = this.dispatcher;
                LocationOptions locationOptions = this.options;
                String str = this.method;
                long j = this.startTime;
                // Data from a strategy is delivered right away; it asks for an upload when the
                // data is not from cache, or when it is cached and cacheWindow is -2.
                locationDispatcher.consume(strategyData, locationOptions, !strategyData.isCache || locationOptions.cacheTimeMs == -2L, str, j, true, null);
                return;
            }
            LocationEngine locationEngine = this.manager;
            LocationOptions locationOptions = this.options;
            LocationDispatcher locationDispatcher = this.dispatcher;
            String str = this.method;
            long j = this.startTime;
            Function3<Cert, Handler, Consumer<LocationData>, Unit> triFunction = this.requester;
            Handler requestHandler = this.handler;
            // Strategies may replace the options; the original ones are the fallback.
            LocationOptions requestOptions = resultContext.options;
            if (requestOptions == null) {
                requestOptions = locationOptions;
            }
            long cacheWindow = requestOptions.cacheTimeMs;
            // Cache windows of -1 and -2 skip the live request and deliver LocationData.EMPTY; any
            // other value starts one.
            if (cacheWindow != -1L && cacheWindow != -2L) {
                Ref.ObjectRef waiterRef = new Ref.ObjectRef();
                // A ResultWaiter is created only when sensors are enabled in the config and
                // allowed for these options; consume later blocks on it, and otherwise waiterRef
                // stays empty.
                if (locationEngine.config.sensorEnabled && locationEngine.checkUploadAllowed(LocationType.SENSOR, requestOptions)) {
                    waiterRef.element = new ResultWaiter();
                    SensorClient sensorClient = LocationServiceHolder.sensorClient;
                    sensorClient.requestSensor(IoDispatcher.INSTANCE, LocationEngine.SENSOR_CONFIG, (ErrorCallback) waiterRef.element);
                }
                BpeaData bpeaData = requestOptions.bpeaData;
                // The cert stays null unless the options carry bpea data.
                triFunction.invoke(bpeaData != null ? bpeaData.cert : cert, requestHandler, new LocationResultHandler<>(locationDispatcher, requestOptions, str, j, waiterRef));
                return;
            }
            locationDispatcher.consume(LocationData.EMPTY, requestOptions, false, str, j, false, null);
            return;
        } catch (Exception e) {
            // The waiting consumers still receive a result, UNEXPECTED_ERROR, when an exception
            // escapes.
            LocationLog.e("LocationClient", "Unexpected exception in getLocationAsync", e);
            this.dispatcher.consume((LocationData) LocationData.UNEXPECTED_ERROR.getValue(), this.options, false, this.method, this.startTime, false, null);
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

    public GetLocationTask(LocationEngine locationEngine, LocationDispatcher locationDispatcher, LocationOptions locationOptions, long j, String str, Ref.ObjectRef mutableRefHolder, CallbackGroup callbackGroup, Function3 triFunction, Handler handler) {
        this.manager = locationEngine;
        this.dispatcher = locationDispatcher;
        this.options = locationOptions;
        // The method name is fixed to "getCurrent", because the constructor takes no method
        // argument.
        this.method = "getCurrent";
        this.startTime = j;
        this.source = str;
        this.locationRef = mutableRefHolder;
        this.callbackGroup = callbackGroup;
        this.requester = triFunction;
        this.handler = handler;
    }
}
