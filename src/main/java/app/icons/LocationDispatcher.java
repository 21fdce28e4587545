/*
 * Collects callers waiting for one location fix and hands a single result to all of them.
 * addConsumer registers a consumer under this object's lock and tells the caller whether it
 * started a new request or only joined a running one. consume later runs the "after_loc"
 * strategies, may attach cell and sensor data, may call upload to fetch server data through the
 * "before_upload" and "after_upload" strategies, and then notifyConsumers empties the map and
 * delivers. The pending flag and the consumers map are the shared state, and both are changed
 * together under the same lock.
 */
package app.icons;

import common.PlatformHooks;
import common.LocationLog;

import android.os.SystemClock;
import android.util.ArrayMap;

import com.bytedance.i18n.location.api.LocationData;
import com.bytedance.i18n.location.core.LocationClientImpl;
import com.bytedance.i18n.location.core.network.model.response.DataModel;
import com.bytedance.i18n.location.core.network.model.response.ResponseModel;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class LocationDispatcher {
    /** Set while a location request is running; later consumers only join it. */
    public volatile boolean pending;
    public final LocationEngine manager;
    public final NetworkClient networkClient;
    /**
     * Keyed by consumer, so adding the same consumer again while a request is pending replaces its
     * entry (options, start time, group) instead of delivering to it twice.
     */
    public final Map<Consumer<LocationData>, ConsumerEntry> consumers;

    /**
     * Clears pending and takes a snapshot of the consumers before delivering, so an addConsumer
     * call made during delivery returns true and begins a new round rather than joining this one.
     * Cost and delivery are reported once for the batch, using the first entry of the snapshot;
     * each consumer then gets the same data with its own options.
     */
    public final void notifyConsumers(LocationData locationData) {
        List list;
        synchronized (this) {
            this.pending = false;
            list = MapUtils.toList(this.consumers);
            this.consumers.clear();
        }
        // No one was waiting, so nothing is timed, reported or delivered.
        if (list.isEmpty()) {
            return;
        }
        // Only a fresh successful fix, not a cached one, updates the last-success time, and only
        // when the cache config is enabled; this uses elapsedRealtime, while the costs below use
        // uptimeMillis.
        if (this.manager.locationCache.config.enabled && locationData.isSuccess() && !locationData.isCache) {
            LastUpdateHolder.lastSuccessTime = SystemClock.elapsedRealtime();
        }
        // The first pair in the snapshot decides the start time and options that the batch is
        // reported with.
        ConsumerEntry firstEntry = (ConsumerEntry) ((Pair) ListUtils.first(list)).getSecond();
        // Example: if the first entry started at uptime 1000 and now is 1350, 350 ms is reported
        // as the cost for the whole batch.
        long elapsed = SystemClock.uptimeMillis() - firstEntry.startTime;
        this.manager.reportCacheHit(elapsed, locationData, firstEntry.options, null);
        this.manager.dispatchLocation(locationData, firstEntry.options, elapsed, locationData.isCache);
        LocationEngine locationManager = this.manager;
        for (Pair pair : (List<Pair>) list) {
            Consumer consumer = (Consumer) pair.getFirst();
            ConsumerEntry entry = (ConsumerEntry) pair.getSecond();
            // a trigger on the first request's group is carried over to every joined group
            CallbackGroup firstGroup = firstEntry.callbackGroup;
            if (firstGroup != null && firstGroup.triggered) {
                CallbackGroup group = entry.callbackGroup;
                if (group != null) {
                    group.triggered = true;
                }
            }
            // Each consumer's own latency goes to the cache with its own group; for example, an
            // entry started at 1200 gets 150 ms when now is 1350.
            locationManager.locationCache.onDelivered(entry.callbackGroup, locationData, SystemClock.uptimeMillis() - entry.startTime);
            LocationLog.i("LocationClient",
                    StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("consumeForEach: ").append(consumer).append(' ').append(entry.options)));
            locationManager.deliverLocation(entry.options, consumer, locationData);
        }
    }

    public LocationDispatcher(LocationEngine manager, NetworkClient networkClient) {
        this.manager = manager;
        this.networkClient = networkClient;
        // Reads and writes of this map are guarded by this object's lock in addConsumer,
        // notifyConsumers and the geocode checks.
        this.consumers = new ArrayMap<>();
    }

    /**
     * Decides whether the data may go to the server. With force set, any successful fix qualifies.
     * Without it, the fix must be successful and at least one waiting consumer must need server
     * geocoding at a level that PrecisionValidator rejects for this data. Null or failed data returns
     * false in both cases.
     */
    public final boolean shouldUpload(LocationData locationData, boolean force) {
        if (force) {
            return locationData != null && locationData.isSuccess();
        }
        if (locationData == null || !locationData.isSuccess()) {
            return false;
        }
        // Consumers can be added from other threads, so the scan holds the lock.
        synchronized (this) {
            for (ConsumerEntry entry : this.consumers.values()) {
                if (entry.options.accuracyLevel.needServerGeocode()
                        && !PrecisionValidator.isValid(locationData, entry.options.accuracyLevel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the "before_upload" strategies, sends the context's location through networkClient,
     * stores the parsed DataModel on the context and then runs "after_upload" with the same
     * recorder. A failure from the before stage returns early, with no network call. Network
     * errors and parse failures are reported but still yield success, so the location itself still
     * reaches consumers; inside the upload step, only the under-18 branch turns the result into a
     * failure.
     */
    public final StrategyResult upload(LocationContext locationContext, long startTime) {
        // Taken before the strategies run, so prepareCost below covers the time from startTime up
        // to the start of this upload.
        long uptimeMillis = SystemClock.uptimeMillis();
        LocationOptions locationOptions = locationContext.options;
        StrategyManager strategyManager = this.manager.uploadPipeline;
        UploadHookRecorder recorder = new UploadHookRecorder();
        StrategyResult beforeResult = strategyManager.applyStrategies("before_upload", locationContext, recorder);
        // Failure data produced by a strategy takes priority over the result's own error code; a
        // null message becomes "".
        LocationData failureData = LocationEngine.resolveStrategyError(beforeResult);
        if (failureData != null) {
            locationContext.locationData = failureData;
            int errCode = failureData.errCode;
            String errMsg = failureData.errMsg;
            // failure() throws IllegalArgumentException for codes >= 0, so this path relies on the
            // failure data carrying a negative code.
            return StrategyResultFactory.failure(locationContext, errCode, errMsg == null ? "" : errMsg);
        }
        if (beforeResult.hasError()) {
            return beforeResult;
        }
        if (locationOptions != null) {
            LocationEngine locationManager = this.manager;
            LocationData locationData = locationContext.locationData;
            // Tracking uses the options of the incoming context, before any strategy replaced
            // them; a fix with cacheType 2 is tracked as "GPS_system_cache", and any other as the
            // provider type.
            ProviderTracker.track(LocationClientImpl.getCertTokenString(locationOptions), "GPS",
                    locationData != null && locationData.cacheType == 2 ? "GPS_system_cache" : locationOptions.cachePolicy,
                    locationManager.client.getLocationPermissionState());
        }
        // From here on, the context returned by the before stage is used, so strategies can swap
        // the options or the data.
        LocationContext uploadContext = beforeResult.context;
        LocationOptions uploadOptions = uploadContext.options;
        StrategyResult uploadResult;
        // With no options or no location there is nothing to send; the result is still success, so
        // "after_upload" runs.
        if (uploadOptions == null) {
            uploadResult = StrategyResultFactory.success(uploadContext);
        } else {
            LocationData locationData = uploadContext.locationData;
            if (locationData == null) {
                uploadResult = StrategyResultFactory.success(uploadContext);
            } else {
                // A fuzzType of 0 is reported as "precise", and any other value as "coarse".
                String precision = locationData.fuzzType != 0 ? "coarse" : "precise";
                ResponseModel response = this.networkClient.submitLocation(uploadContext, new UploadRequestBody());
                LocationLog.i("LocationClient", "doUploadAndParseResult");
                // Example: startTime 1000, upload began at 1040 and the response arrived at 1300,
                // giving prepareCost 40 and totalCost 300.
                long prepareCost = uptimeMillis - startTime;
                long totalCost = SystemClock.uptimeMillis() - startTime;
                DataModel dataModel = null;
                if (response != null) {
                    int errCode = response.errCode;
                    if (errCode != 0) {
                        // Clears any model left from an earlier step so a failed upload carries no
                        // server data.
                        uploadContext.dataModel = null;
                        this.manager.reportLocationEvent(uploadOptions, precision, "fail", prepareCost, totalCost, errCode, response.errMsg, locationData);
                        // Server error 2001, or a failed age check on the manager, replaces the
                        // location with UNDER_18 and fails with -10002; any other server error
                        // keeps the location and succeeds.
                        if (response.errCode == 2001 || !this.manager.isAgeEligible()) {
                            uploadContext.locationData = (LocationData) LocationData.UNDER_18.getValue();
                            uploadResult = StrategyResultFactory.failure(uploadContext, -10002, "user_under_18");
                        } else {
                            uploadResult = StrategyResultFactory.success(uploadContext);
                        }
                    } else {
                        String body = response.data;
                        LocationLog.i("LocationClient", "parseBody: ");
                        // A missing body, a failed unpack or a failed parse each leave dataModel
                        // null, which is reported below as parse failure -3.
                        if (body != null) {
                            String unpacked = StringCodec.decode(2, body);
                            if (unpacked != null) {
                                LocationLog.d("LocationClient",
                                        StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("parseBody: unpack to ").append(unpacked)), null);
                                dataModel = DataModelParser.fromJsonString(unpacked);
                                LocationLog.d("LocationClient",
                                        StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("parseBody: ").append(dataModel)), null);
                            }
                        }
                        uploadContext.dataModel = dataModel;
                        if (dataModel != null) {
                            this.manager.reportLocationEvent(uploadOptions, precision, "success", prepareCost, totalCost, 0, null, locationData);
                        } else {
                            this.manager.reportLocationEvent(uploadOptions, precision, "fail", prepareCost, totalCost, -3, "Response parse failed", locationData);
                        }
                        uploadResult = StrategyResultFactory.success(uploadContext);
                    }
                } else {
                    // A null response is reported as network failure -1, and the location still
                    // goes on unchanged.
                    this.manager.reportLocationEvent(uploadOptions, precision, "fail", prepareCost, totalCost, -1, "Network request failed", locationData);
                    uploadResult = StrategyResultFactory.success(uploadContext);
                }
            }
        }
        // "after_upload" runs on every path that gets past the before stage, including the
        // under-18 failure.
        StrategyManager uploadPipeline = this.manager.uploadPipeline;
        LocationContext afterContext = uploadResult.context;
        return uploadPipeline.applyStrategies("after_upload", afterContext, recorder);
    }

    /**
     * Stores the entry before checking pending, so a joining consumer is always in the map when
     * notifyConsumers takes its snapshot. Returns true only to the caller that moves pending from
     * false to true; that caller must start the request, while the others just wait.
     */
    public final boolean addConsumer(Consumer<LocationData> consumer, LocationOptions options, long startTime, CallbackGroup callbackGroup) {
        synchronized (this) {
            this.consumers.put(consumer, new ConsumerEntry(options, startTime, callbackGroup));
            if (!this.pending) {
                this.pending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a raw fix through the "after_loc" strategies. Unless they report an error, it attaches
     * cell info and an optional sensor result, decides on server geocoding and notifies every
     * waiting consumer. When geocoding is needed, upload runs before notification so consumers get
     * the server data. When it isn't needed but needUpload is set, notification happens first and
     * the upload's result is returned afterwards.
     */
    public final StrategyResult consume(LocationData locationData, LocationOptions locationOptions, boolean needUpload, String method, long startTime, boolean fromStrategy, ResultWaiter resultWaiter) {
        long cost = SystemClock.uptimeMillis() - startTime;
        String providerName = locationOptions.scene;
        String status = locationData.isSuccess() ? "ok" : "fail";
        SdkMonitor.reportLocationStatus(locationData.errCode, cost, method, providerName, status, locationData.errMsg, fromStrategy, resultWaiter != null);
        StrategyManager strategyManager = this.manager.uploadPipeline;
        HeaderMap sensorResult = null;
        StrategyResult result = strategyManager.applyStrategies("after_loc", new LocationContext(locationData, locationOptions), new UploadHookRecorder());
        LocationLog.i("LocationClient",
                StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("consume: needUpload=").append(needUpload).append(' ').append(result)));
        LocationContext locationContext = result.context;
        // Strategies may leave the data or the options null; the inputs fill them in so later
        // steps see values here.
        if (locationContext.locationData == null) {
            locationContext.locationData = locationData;
        }
        if (locationContext.options == null) {
            locationContext.options = locationOptions;
        }
        if (!result.hasError()) {
            LocationLog.i("LocationClient",
                    StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("consume: notify ").append(this.consumers.size())
                    .append(" consumers")));
            // Cell info is attached only when the manager allows the CELL type for these options;
            // otherwise it is null.
            result.context.cellData = this.manager.checkUploadAllowed(LocationType.CELL, locationOptions) ? LocationServiceHolder.cellProvider.getCellInfo(locationOptions) : null;
            LocationContext resultContext = result.context;
            // Blocks this thread until the waiter's latch is released. On interruption the
            // interrupt flag is restored and whatever result the waiter holds, possibly null, is
            // used.
            if (resultWaiter != null) {
                try {
                    resultWaiter.latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    LocationLog.e("LocationClient", "await: interrupted while waiting for sensor result", e);
                }
                sensorResult = resultWaiter.result;
            }
            resultContext.sensorResult = sensorResult;
            boolean needGeocode;
            // Geocoding is needed if this request's accuracy level asks for it or if any waiting
            // consumer's level does; the scan holds the lock because consumers may be added at the
            // same time.
            if (locationOptions.accuracyLevel.needServerGeocode()) {
                needGeocode = true;
            } else {
                synchronized (this) {
                    needGeocode = false;
                    for (ConsumerEntry entry : this.consumers.values()) {
                        if (entry.options.accuracyLevel.needServerGeocode()) {
                            needGeocode = true;
                            break;
                        }
                    }
                }
            }
            // needUpload serves as the force flag: true accepts any successful fix, while false
            // requires a waiting consumer whose level PrecisionValidator rejects.
            boolean uploadAllowed = shouldUpload(result.context.locationData, needUpload);
            if (needGeocode && uploadAllowed) {
                result = upload(result.context, startTime);
            }
            LocationData resultData = result.context.locationData;
            // Consumers are notified here only if data remains after the optional upload.
            if (resultData != null) {
                notifyConsumers(resultData);
            }
            // Example: an accuracy level without server geocoding and needUpload true means
            // consumers already got the fix above, then the upload runs and its result is
            // returned.
            if (!needGeocode && needUpload) {
                LocationData uploadData = result.context.locationData;
                if (uploadData != null && uploadData.isSuccess()) {
                    return upload(result.context, startTime);
                }
            }
        } else {
            // On a strategy error, the waiting consumers get LocationData.EMPTY and the error
            // result is returned.
            notifyConsumers(LocationData.EMPTY);
        }
        return result;
    }
}
