/*
 * Builds and installs the parts of a location client. It creates a cache if the client has none, a
 * LocationEngine, the strategy set and upload pipeline, and a LocationPolicy wired from them. It
 * then registers sensor and cell listeners and a bridge result task. The start time captured at
 * construction guards the steps: whenever the client reports it as outdated, the task returns
 * false. The client's fields are assigned together under its lock after a final outdated check,
 * and the result task is registered only after that.
 */
package app.icons;

import android.content.Context;

import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClientStartTask extends Lambda<Boolean> implements Function0<Boolean> {
    public final SessionInfo listener;

    public final Context context;

    public final LocationInitParams request;

    public final long startTime;

    public final LocationClientImpl client;

    public ClientStartTask(LocationClientImpl client, Context context, LocationInitParams params, SessionInfo anchor, long time) {
        super(0);
        this.client = client;
        this.context = context;
        this.request = params;
        this.listener = anchor;
        this.startTime = time;
    }

    @Override
    public final Boolean invoke() {
        LocationCache cache = client.locationCache;
        // The client's existing cache is reused; a new one is built from the init parameters and
        // anchor only when it is null.
        if (cache == null) {
            Context appContext = this.context;
            LocationInitParams config = request;
            CacheConfig cacheConfig = config.cacheConfig;
            LocationValidator validator = config.serverConfig;
            SessionInfo anchor = listener;
            cache = new LocationCache(appContext, cacheConfig, validator, anchor);
        }
        BaseBridge bridge = client.consentController;
        LocationEngine manager = new LocationEngine(request, bridge, cache, client);
        LocationRequestContext requestContext = new LocationRequestContext(this.request, manager);
        LocationClientImpl impl = client;
        long startMs = startTime;
        StrategyHookRegistrar hooks = manager.createPipeline();
        LocationResultTask resultTask = null;
        StrategyManager strategies = new StrategyManager(null, null);
        // The hooks configure and install into the strategy manager before the before_upload and
        // after_upload strategies are put.
        hooks.registerBeforeLocation(strategies);
        hooks.registerAfterLocation(strategies);
        strategies.addStrategy("before_upload", new BlockLocationStrategy(null));
        LocationCache hookCache = hooks.cache;
        strategies.addStrategy("after_upload", new ServerCacheStrategy(hookCache));
        NetworkClient network = manager.telemetry;
        LocationErrorHandler errorHandler = new LocationErrorHandler(manager);
        LocationRequestInvoker requestInvoker = new LocationRequestInvoker(manager);
        CertLocationMapper certMapper = new CertLocationMapper(manager);
        final LocationUploadPipeline pipeline = new LocationUploadPipeline(strategies, network, errorHandler, requestInvoker, certMapper);
        LocationConditionImpl condition = new LocationConditionImpl(impl, startMs);
        TokenLocationRequester tokenRequester = new TokenLocationRequester(impl);
        TrackingLocator locator = new TrackingLocator(pipeline);
        ManagerSessionStats stats = new ManagerSessionStats();
        LocationRequestRunner runner = new LocationRequestRunner(impl, pipeline);
        LocationTimer timer = new LocationTimer();
        LocationRequestDelegate requestDelegate = new LocationRequestDelegate(pipeline);
        LocationPolicy policy = new LocationPolicy(condition, requestDelegate, tokenRequester, runner, timer, locator, stats);
        // This first outdated check comes after the parts are built but before any sensor, cell or
        // bridge registration.
        if (client.isStaleGeneration(this.startTime)) {
            return Boolean.FALSE;
        }
        SensorCallback sensorCallback = request.sensorCallback;
        if (sensorCallback != null) {
            // A listener that is supplied but not enabled is treated like no listener; the cell
            // listener below follows the same rule.
            if (!sensorCallback.enabled) {
                sensorCallback = null;
            }
            if (sensorCallback != null) {
                LocationServiceHolder.sensorCallbacks.add(sensorCallback);
            }
        }
        CellListener cellListener = request.cellListener;
        if (cellListener != null) {
            if (!cellListener.enabled) {
                cellListener = null;
            }
            if (cellListener != null) {
                LocationServiceHolder.cellListeners.add(cellListener);
            }
        }
        // With no bridge there is no result task, so the registration step at the end is skipped.
        if (bridge != null) {
            resultTask = new LocationResultTask(this.client, this.startTime, bridge);
        }
        LocationSessionImpl session = new LocationSessionImpl(client, policy);
        LocationClientImpl owner = client;
        synchronized (owner.lock) {
            // Checked again under the lock, so the fields are not assigned for a start the client
            // already considers outdated.
            if (owner.isStaleGeneration(startTime)) {
                return Boolean.FALSE;
            }
            owner.locationManager = manager;
            owner.appStatusReceiver = requestContext;
            owner.sessionManager = policy;
            owner.pendingRunnable = session;
            owner.locationListener = resultTask;
            // initialized is set after the other fields, inside the same lock.
            owner.isStarted.set(true);
        }
        // Registration happens outside the lock, and the task returns true even if the result task
        // is unregistered right away.
        if (resultTask != null) {
            bridge.register(resultTask);
            // the client may have been stopped while registering
            if (client.isStaleGeneration(startTime)) {
                bridge.unregister(resultTask);
            }
        }
        return Boolean.TRUE;
    }
}
