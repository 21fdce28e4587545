/*
 * Implements the location client: it initializes the engine, answers one-shot location requests
 * synchronously or through a callback, and opens continuous heading and tracking sessions.
 * Initialization runs in steps. applyInitParams stores the parameters under the lock and gets a
 * generation number from enqueueInit, applies the report settings and posts a consent check.
 * Later, initLocationManager and reportInitResult finish the work and call every waiting callback,
 * while resetState tears everything down. The generation counter links these asynchronous steps:
 * each step captures its number and stops silently once a reset or newer init has moved the
 * counter. Request methods first ask for a session-bound location, and while one exists they
 * return it instead of querying the engine.
 */
package com.bytedance.i18n.location.core

import android.content.Context
import android.os.SystemClock
import app.icons.BaseBridge
import app.icons.BusinessCancelHandle
import app.icons.CancelReason
import app.icons.CheckConsentTask
import app.icons.ClientStartTask
import app.icons.ClientState
import app.icons.ClientStopTask
import app.icons.ConsentCheckCallback
import app.icons.ConsentTrigger
import app.icons.Consumer
import app.icons.ControllerSnapshot
import app.icons.CurrentLocationRequester
import app.icons.EmptySessionStats
import app.icons.FlagSetter
import app.icons.GetLocationTask
import app.icons.GpsDecisionMode
import app.icons.HeadingCancelable
import app.icons.HeadingRegistration
import app.icons.HeadingRequest
import app.icons.HeadingSensorHandler
import app.icons.HeadingSessionListener
import app.icons.HeadingStartedTask
import app.icons.HeadingUnavailableCallback
import app.icons.LastLocationResult
import app.icons.LocationCache
import app.icons.LocationContext
import app.icons.LocationDataFactory
import app.icons.LocationDataResolver
import app.icons.LocationDispatcher
import app.icons.LocationEngine
import app.icons.LocationEventTracker
import app.icons.LocationFixHandler
import app.icons.LocationInitParams
import app.icons.LocationLabels
import app.icons.LocationOptions
import app.icons.LocationPolicy
import app.icons.LocationRequestContext
import app.icons.LocationServiceHolder
import app.icons.LocationSessionListener
import app.icons.LocationStats
import app.icons.LocationTask
import app.icons.LocationValidator
import app.icons.NoOpCancelable
import app.icons.NonAbortPredicate
import app.icons.NorthReference
import app.icons.PolicyInvalidationCheck
import app.icons.RequestLocationRequired
import app.icons.ResultCallbackInvoker
import app.icons.SdkMonitor
import app.icons.SessionCallbackTask
import app.icons.SessionError
import app.icons.SessionErrors
import app.icons.SessionInfo
import app.icons.SessionPhase
import app.icons.SharedTrackingSession
import app.icons.SingleCancelHandle
import app.icons.TrackingCancelable
import app.icons.TrackingFailedCallback
import app.icons.TrackingRegistration
import app.icons.TrackingRequest
import app.icons.TrackingStartResult
import app.icons.TrackingStartTask
import app.icons.TrackingStartedTask
import app.icons.UnregisterReceiverTask
import app.icons.UploadHookRecorder
import com.bytedance.bpea.basics.CustomInfoHolder
import com.bytedance.bpea.cert.token.TokenCert
import com.bytedance.i18n.location.api.LocationClient
import com.bytedance.i18n.location.api.LocationData
import common.BpeaHandlerHolder
import common.CertConfigParser
import common.ConsentRequestTask
import common.ForegroundConsentTask
import common.ForegroundPermissionCheckTask
import common.ForegroundRefreshTask
import common.InstrumentationRegistry
import common.LoadTiming
import common.LocationLog
import common.LocationObserver
import common.MainHandlerHolder
import common.PlatformHooks
import common.RequestRegistry
import common.SyncCall
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import permissions.LocationPermissions

class LocationClientImpl : LocationClient {
    /**
     * Guarded by lock. True from the moment enqueueInit issues a generation until reportInitResult
     * (non-deInit) or resetState clears it, so concurrent init calls queue their callbacks instead
     * of starting a second init.
     */
    @JvmField
    var initScheduled = false
    /**
     * Engine used by both request methods; while it is null they skip straight to the fallback
     * path. resetState nulls it and hands the old instance to ClientStopTask.
     */
    @JvmField
    var locationManager: LocationEngine? = null
    /**
     * When present, it takes precedence over initParams for the in-app permission level and is the
     * source of the auto-report settings during init.
     */
    @JvmField
    var consentController: BaseBridge? = null
    /**
     * Its receiver is unregistered, and its pending check removed, when the app goes to
     * background.
     */
    @JvmField
    var appStatusReceiver: LocationRequestContext? = null
    /**
     * Not cleared by resetState, so it survives reinitialization. applyInitParams rebuilds it only
     * when it is null or the new params are session-bound.
     */
    @JvmField
    var locationCache: LocationCache? = null
    /**
     * Required for heading and tracking sessions; when it is null those calls return an inactive
     * session.
     */
    @JvmField
    var sessionManager: LocationPolicy? = null
    /**
     * Read under lock by cancelPendingRunnable, which re-posts it; resetState passes it to
     * ClientStopTask.
     */
    @JvmField
    var pendingRunnable: Runnable? = null
    @JvmField
    var locationListener: LocationTask? = null
    @JvmField
    var initParams: LocationInitParams? = null
    /**
     * Session cert captured at init; null means the init is not session-bound. Volatile because
     * isInitialized reads it from any thread without the lock.
     */
    @Volatile
    @JvmField
    var currentCert: SessionInfo? = null
    /**
     * Guard that holds tokenListener; it is swapped under lock in applyInitParams and detached in
     * resetState.
     */
    @Volatile
    @JvmField
    var pendingToken: LocationValidator? = null
    /**
     * Assigned at the very start of applyInitParams, even when validation then fails, and never
     * cleared by resetState. getCachedLocation therefore keeps reflecting it after a reset.
     */
    @Volatile
    @JvmField
    var currentToken: LocationValidator? = null
    @JvmField
    var appContext: Context? = null
    /**
     * Wall-clock time of the last finished init, loaded from preferences when the cache is built
     * and rewritten by reportInitResult.
     */
    @JvmField
    var lastLoadTimestamp: Long = 0L
    /**
     * Used by getErrorCode and getFallbackLocation when there is no session-bound location;
     * reportInitResult sets it and resetState may overwrite it.
     */
    @JvmField
    var lastErrorCode: Int = 0
    /**
     * Read lock-free by most public methods as the "started" gate. applyInitParams and resetState
     * clear it before anything else changes.
     */
    @JvmField
    val isStarted = AtomicBoolean(false)
    /**
     * Incremented by each newly scheduled init and by each reset. An async step holding an older
     * value sees isStaleGeneration return true and stops.
     */
    @JvmField
    val generation = AtomicLong(0L)
    @JvmField
    val lock = Any()
    /**
     * Callers waiting for init. They are answered exactly once, either drained by reportInitResult
     * or handed to ClientStopTask by resetState, and both happen under lock.
     */
    @JvmField
    val pendingInitCallbacks = ArrayList<(Int, String?) -> Unit>()
    @JvmField
    val requestRegistry = RequestRegistry()
    /**
     * Cleared in applyInitParams; after init, initLocationManager reads and clears it to form the
     * downgradeActive flag of the SDK_INIT consent trigger.
     */
    @JvmField
    val inFlightRequests = AtomicBoolean(false)
    /**
     * Cleared on background. On foreground its previous value is read and cleared, and a true
     * value forces downgradeRequired for the delayed consent task.
     */
    @JvmField
    val locationReady = AtomicBoolean(false)
    /**
     * Starts true and only tracks the last lifecycle callback; the methods shown here never read
     * it.
     */
    @JvmField
    val foreground = AtomicBoolean(true)
    /**
     * The same instance is added to and removed from guard listeners, so removal depends on this
     * field never being reassigned.
     */
    @JvmField
    val tokenListener: (SessionInfo) -> Unit = PolicyInvalidationCheck(this)
    /**
     * Copy-on-write list, so notifyObservers can iterate while observers are added or removed on
     * other threads; resetState clears it.
     */
    @JvmField
    val observers = CopyOnWriteArrayList<LocationObserver>()

    /**
     * Reports false before init completes or once the params are gone, whatever the params said
     * earlier.
     */
    override fun isInAppPreciseEnabled(): Boolean {
        if (isInitialized()) {
            val params = initParams
            if (params != null) {
                return params.inAppPreciseEnabled
            }
        }
        return false
    }

    /**
     * Requests an immediate refresh (zero delay) tagged with the precise-mode reason; does nothing
     * before start or without an engine.
     */
    fun onPreciseModeUpdated() {
        if (isStarted.get()) {
            locationManager?.checkPermissionAndUploadStatus(0L, "in_app_precise_mode_update")
        }
    }

    /**
     * The session-bound location's error code wins. For example, with no session location and
     * lastErrorCode -2001 from a failed cert check, this returns -2001.
     */
    override fun getErrorCode(): Int {
        val cached = getCachedLocation()
        return cached?.errCode ?: lastErrorCode
    }

    /**
     * Clears both the engine cache and its stored last location so neither path can serve stale
     * data; does nothing before start.
     */
    fun clearCachedLocation() {
        if (isStarted.get()) {
            locationManager?.locationCache?.clearCache()
            locationManager?.reset()
        }
    }

    /**
     * Order of sources: the consent controller first, then the params provider, otherwise 0.
     * Before start it is always 0.
     */
    override fun getInAppPermissionLevel(): Int {
        if (!isStarted.get()) {
            return 0
        }
        val controller = consentController
        if (controller != null) {
            return controller.getPermissionLevel()
        }
        val provider = initParams?.inAppPermissionProvider
        if (provider != null) {
            return provider.get()
        }
        return 0
    }

    /**
     * Case-insensitive match made by uppercasing both sides, and the region returned is the
     * uppercased form: a provider value "Ab" against a blocked entry "ab" gives (true, "AB"). A
     * null region never matches.
     */
    override fun checkBlockedRegion(): Pair<Boolean, String?> {
        if (initParams != null) {
            val params = initParams ?: return Pair(false, null)
            val region = params.regionProvider?.invoke()?.uppercase()
            for (blocked in params.blockedRegions) {
                if (blocked.uppercase() == region) {
                    return Pair(true, region)
                }
            }
            return Pair(false, null)
        }
        return Pair(false, null)
    }

    /** The user's consent to location data use, as the init params give it; false before init. */
    override fun isConsented(): Boolean = initParams?.consented == true

    fun getCachedLocation(): LocationData? {
        return LocationDataResolver.findLocationData(currentToken)
    }

    /**
     * A session-bound location with code -10005 maps to "eligibility_pending" even before start;
     * otherwise the level from getLocationPermissionLevel maps 1 to "coarse", 2 to "precise" and
     * anything else to "none".
     */
    val locationPermissionState: String
        get() {
            val cached = getCachedLocation()
            if (cached != null && cached.errCode == -10005) {
                return "eligibility_pending"
            }
            if (!isStarted.get()) {
                return "none"
            }
            val context = appContext ?: return "none"
            return when (getLocationPermissionLevel(context)) {
                1 -> "coarse"
                2 -> "precise"
                else -> "none"
            }
        }

    /**
     * Result used whenever a request cannot go to the engine. The session-bound location comes
     * first; otherwise the effective error code picks one of the four predefined error locations,
     * and any other code, 0 included, gives the generic failure.
     */
    fun getFallbackLocation(): LocationData {
        val cached = getCachedLocation()
        if (cached != null) return cached
        return when (getErrorCode()) {
            -10004 -> LocationData.errorLocation10004.value
            -10003 -> LocationData.errorLocation10003.value
            -10002 -> LocationData.errorLocation10002.value
            -10001 -> LocationData.errorLocation10001.value
            else -> LocationDataFactory.failure()
        }
    }

    /**
     * Runs at the start of both request methods. It asks for in-app precise consent only when no
     * session-bound location exists, params and a trigger config are set, and BEFORE_LOCATION is
     * enabled; the actual request is posted asynchronously.
     */
    fun triggerBeforeLocationConsent() {
        if (getCachedLocation() != null) return
        val params = initParams ?: run {
            LocationLog.d(TAG, "triggerBeforeLocationInAppPreciseConsent: params null")
            return
        }
        val config = params.consentTriggerConfig ?: run {
            LocationLog.d(TAG, "triggerBeforeLocationInAppPreciseConsent: config null")
            return
        }
        if (!config.enabledTriggers.contains(ConsentTrigger.BEFORE_LOCATION)) {
            LocationLog.d(
                TAG,
                "triggerBeforeLocationInAppPreciseConsent: trigger disabled, enabled=${config.enabledTriggers}"
            )
            return
        }
        val downgradeRequired = computeDowngradeRequired(params)
        LocationLog.d(
            TAG,
            "triggerBeforeLocationInAppPreciseConsent: request, downgradeActive=$downgradeRequired"
        )
        triggerInAppPreciseConsentAsync(ConsentTrigger.BEFORE_LOCATION, downgradeRequired)
    }

    /**
     * Full teardown that also resets lastErrorCode to 0, since no failure snapshot is passed.
     */
    fun deInit() {
        resetState(true)
    }

    /**
     * Without a session guard, being started is enough. With a guard, the captured cert must also
     * exist and still be active in it; for example, a guard with a null cert yields false even
     * after start.
     */
    override fun isInitialized(): Boolean {
        val token = currentToken
        val cert = currentCert
        return isStarted.get() && (token == null || (cert != null && token.isActive(cert)))
    }

    /**
     * Continuous sessions are stopped with APP_BACKGROUND even when not initialized. The receiver
     * unregistration is posted to the main handler, and its pending check is removed so it does
     * not fire in background.
     */
    fun onAppBackground() {
        foreground.set(false)
        sessionManager?.stopAll(CancelReason.APP_BACKGROUND, null)
        if (isInitialized()) {
            LocationLog.d(TAG, "onAppBackground: ")
            locationReady.set(false)
            val context = initParams?.context
            if (context != null) {
                val tracker = appStatusReceiver
                if (tracker != null) {
                    LocationLog.d("AppStatus", "onAppBackground")
                    LocationLog.d("AppStatus", "unregisterReceiver")
                    val handler = MainHandlerHolder.handler
                    PlatformHooks.post(handler, UnregisterReceiverTask(tracker, context))
                    handler.removeCallbacks(tracker.cancelTask)
                }
            }
            return
        }
        LocationLog.d(TAG, "onAppBackground: not initialized")
    }

    /**
     * Three steps follow on foreground: a refresh posted at once on the BPEA handler, a permission
     * check after 1000 ms on the main handler, and a consent check after 2000 ms on the BPEA
     * handler. The consent check receives downgradeRequired, which is true when either the
     * previous locationReady flag or the current downgrade check is true.
     */
    fun onAppForeground() {
        foreground.set(true)
        if (isInitialized()) {
            LocationLog.d(TAG, "onAppForeground: ")
            val params = initParams ?: return
            val previousReady = locationReady.getAndSet(false)
            val currentDowngradeRequired = computeDowngradeRequired(params)
            val downgradeRequired = previousReady || currentDowngradeRequired
            LocationLog.d(
                TAG,
                "onAppForeground: inAppPrecise downgradeActive=$downgradeRequired, skipByPreviousDowngrade=$previousReady, currentDowngradeRequired=$currentDowngradeRequired"
            )
            val handler = BpeaHandlerHolder.handler
            PlatformHooks.post(handler, ForegroundRefreshTask(this, params))
            PlatformHooks.postDelayed(1000L, MainHandlerHolder.handler, ForegroundPermissionCheckTask(this))
            PlatformHooks.postDelayed(2000L, handler, ForegroundConsentTask(this, params, downgradeRequired))
            return
        }
        LocationLog.d(TAG, "onAppForeground: not initialized")
    }

    /**
     * Level 2 needs location services on, fine permission, in-app level 1, a started client and an
     * engine that allows precise. Otherwise coarse permission gives 1 and anything else 0, so fine
     * permission without coarse falls to 0 when the precise conditions fail.
     */
    override fun getLocationPermissionLevel(context: Context?): Int {
        if (context != null && LocationPermissions.isLocationEnabled(context)) {
            if (LocationPermissions.hasFineLocation(context) && getInAppPermissionLevel() == 1 && isStarted.get()) {
                val manager = locationManager
                if (manager != null && !manager.isRestricted()) {
                    return 2
                }
            }
            if (LocationPermissions.hasCoarseLocation(context)) {
                return 1
            }
        }
        return 0
    }

    /**
     * Synchronous path. It requests a before-location consent, then reads from the engine only
     * when it is initialized and no session-bound location exists; every other case, including a
     * null finalized result, returns the fallback location with a "fail" report.
     */
    @SyncCall
    fun getLastLocation(request: LocationOptions): LocationData {
        LocationLog.d(
            TAG,
            "getLastLocation sync: ${locationManager?.toString() ?: "not initialized"} $request"
        )
        // Used only to time the fallback path; the engine path times itself from requestStartTs.
        val startElapsed = SystemClock.uptimeMillis()
        triggerBeforeLocationConsent()
        LocationEventTracker.reportRequest(getCertTokenString(request), "GPS", locationPermissionState)
        val manager = locationManager
        if (manager != null && isInitialized() && getCachedLocation() == null) {
            val requestStartTs = SystemClock.uptimeMillis()
            val requestResult: LastLocationResult
            // An engine that is not ready answers with the error tied to its own session guard,
            // and missing code 0.
            if (!manager.isSceneAllowed()) {
                requestResult = LastLocationResult(LocationDataResolver.findLocationDataOrEmpty(manager.config.serverConfig), 0, null)
            } else {
                request.bpeaData?.apiName = "getLastKnownLocation"
                // bit 0: location service off, bit 1: no location permission
                val missingCode = (if (!LocationPermissions.isLocationEnabled(manager.context)) 1 else 0) or
                    ((if (!manager.client.isLocationPermissionGranted(manager.context)) 1 else 0) shl 1)
                if (missingCode != 0) {
                    LocationLog.e(TAG, "NO PERMISSION", null)
                    requestResult = LastLocationResult(LocationData.noPermissionLocation.value, missingCode, null)
                } else {
                    // The strategy may answer with a location outright, or it may adjust the
                    // request, location and signal that the code below uses.
                    val decision = manager.uploadPipeline.applyStrategies(
                        "before_loc",
                        LocationContext(options = request),
                        UploadHookRecorder(),
                    )
                    val cachedLocation = LocationEngine.resolveStrategyError(decision)
                    if (cachedLocation != null) {
                        requestResult = LastLocationResult(cachedLocation, missingCode, decision.context.callbackGroup)
                    } else {
                        val strategyContext = decision.context
                        val effectiveRequest = strategyContext.options ?: request
                        var location = strategyContext.locationData
                        // Reuse applies only when the monitor, the cache config and the request
                        // (cacheDuration above 0) all allow it. In that case a REFRESH_GPS or
                        // REUSE_GPS signal yields the placeholder instead of reading the last
                        // known location; without reuse, a missing location is always read.
                        if (manager.triggerMonitor.settings.reuseEnabled &&
                            manager.config.cacheConfig.gpsReuse.enabled &&
                            effectiveRequest.cacheTimeMs > 0L
                        ) {
                            val signal = strategyContext.signal
                            if (location == null) {
                                location = if (signal != GpsDecisionMode.REFRESH_GPS.signalValue &&
                                    signal != GpsDecisionMode.REUSE_GPS.signalValue
                                ) {
                                    manager.getCachedLocation(effectiveRequest)
                                } else {
                                    LocationData.placeholderLocation
                                }
                            }
                        } else if (location == null) {
                            location = manager.getCachedLocation(effectiveRequest)
                        }
                        requestResult = LastLocationResult(location, missingCode, decision.context.callbackGroup)
                    }
                }
            }
            // Every engine-path result is reported to the engine, the trigger monitor and
            // SdkMonitor before finalization, whether it succeeded or not.
            val location = requestResult.location
            val duration = SystemClock.uptimeMillis() - requestStartTs
            manager.reportCacheHit(duration, location, request, "GPS_cache")
            manager.triggerMonitor.record(requestResult.gpsCacheDecisionTelemetry, location, duration)
            val missingCode = requestResult.allowed
            val errMsg = location.errMsg
            SdkMonitor.reportLocationStatus(
                location.errCode,
                duration,
                "getLast",
                request.scene,
                if (location.isSuccess()) "ok" else "fail",
                if (missingCode != 0) "$errMsg-$missingCode" else errMsg,
                location.isCache,
                false,
            )
            // A null from finalizeLocation falls through to the fallback path below, so that
            // request is reported twice: once here and once as a failure.
            val finalLocation = manager.maskLocation(location, request)
            if (finalLocation != null) {
                return finalLocation
            }
        }
        // Reached when the client is not initialized, has no engine, has a session-bound location,
        // or finalization returned null.
        val fallbackLocation = getFallbackLocation()
        val duration = SystemClock.uptimeMillis() - startElapsed
        LocationEventTracker.trackLocationCacheHit(
            duration,
            getCertTokenString(request),
            "GPS",
            "GPS_cache",
            locationPermissionState,
            fallbackLocation.errCode,
            "fail",
            fallbackLocation.isCache,
            fallbackLocation.errMsg
        )
        SdkMonitor.reportLocationStatus(
            fallbackLocation.errCode,
            duration,
            "get_location",
            request.scene,
            "fail",
            fallbackLocation.errMsg,
            fallbackLocation.isCache,
            false,
        )
        return fallbackLocation
    }

    override fun isPreciseLocationGranted(context: Context?): Boolean {
        return LocationPermissions.hasFineLocation(context)
    }

    /**
     * Unlike getLocationPermissionLevel, this ignores the in-app level and engine state, so fine
     * permission with services on is always 2.
     */
    override fun getSystemPermissionLevel(context: Context?): Int {
        if (context != null && LocationPermissions.isLocationEnabled(context)) {
            if (LocationPermissions.hasFineLocation(context)) {
                return 2
            }
            if (LocationPermissions.hasCoarseLocation(context)) {
                return 1
            }
        }
        return 0
    }

    override fun isCoarseLocationGranted(context: Context?): Boolean {
        return LocationPermissions.hasCoarseLocation(context)
    }

    /**
     * Returns a new generation only to the caller that schedules init; later callers get null
     * while their callback waits in the queue. If already initialized, the callback is invoked
     * outside the lock with (0, null). For example, two calls before init give generation N+1 to
     * the first and null to the second, and both callbacks are answered together later.
     */
    fun enqueueInit(c: ResultCallbackInvoker): Long? {
        var startedAlready = false
        var newGeneration: Long? = null
        synchronized(lock) {
            if (isInitialized()) {
                startedAlready = true
            } else {
                pendingInitCallbacks.add(c)
                if (!initScheduled) {
                    initScheduled = true
                    newGeneration = generation.incrementAndGet()
                }
            }
        }
        if (startedAlready) {
            c.invoke(0, null)
        }
        return newGeneration
    }

    /**
     * True only when the controller has downgrade enabled and reports no precise consent for the
     * current user id. A null controller or any exception, including one from the user id
     * provider, gives false.
     */
    fun computeDowngradeRequired(params: LocationInitParams): Boolean {
        return runCatching {
            consentController?.isDowngradeEnabled() == true &&
                consentController?.hasPreciseConsent(params.userIdProvider.invoke()) == false
        }.getOrDefault(false)
    }

    /**
     * Any reset or newer init increments the counter, so a captured value stops matching.
     */
    fun isStaleGeneration(gen: Long): Boolean {
        return gen != generation.get()
    }

    /**
     * Acts only if the given manager is still the current one. The runnable is removed, then
     * posted again, so it runs once soon rather than at its scheduled time; the handler calls
     * happen outside the lock.
     */
    fun cancelPendingRunnable(manager: LocationPolicy) {
        val runnable = synchronized(lock) {
            if (sessionManager === manager) pendingRunnable else null
        } ?: return
        val mainHandler = BpeaHandlerHolder.handler
        mainHandler.removeCallbacks(runnable)
        PlatformHooks.post(mainHandler, runnable)
    }

    /**
     * Uses the non-short-circuit or, so both permission checks always run.
     */
    override fun isLocationPermissionGranted(context: Context?): Boolean {
        return LocationPermissions.hasCoarseLocation(context) or LocationPermissions.hasFineLocation(context)
    }

    override fun isLocationServiceEnabled(context: Context?): Boolean {
        return LocationPermissions.isLocationEnabled(context)
    }

    /**
     * A missing engine, a null parse result or any exception all give (0.0, 0.0).
     */
    fun getCoordinatesOrDefault(latType: String, locType: String): Pair<*, *> {
        return runCatching {
            locationManager?.decryptCoordinates(latType, locType) ?: Pair(0.0, 0.0)
        }.getOrNull() ?: Pair(0.0, 0.0)
    }

    /**
     * Opens a heading session. Without a started client and session manager, it returns an
     * inactive handle and reports unavailability on the request's executor, or inline when there
     * is none.
     */
    fun startLocationUpdates(config: HeadingRequest, callback: HeadingSessionListener): HeadingCancelable {
        val manager = sessionManager
        if (isStarted.get() && manager != null) {
            val continuousConfig = manager.environment.getCertResult(config.cert)?.continuousConfig
            val strategy = config.cert
            val reference = config.reference
            // The registration is added before any check, so failHeading and finishHeading always
            // act on a registration the manager already knows.
            val registration = HeadingRegistration(UUID.randomUUID().toString(), strategy, config.executor, reference)
            registration.headingCallback = callback
            manager.headingRegistrations.add(registration)
            val handle = BusinessCancelHandle(registration, manager)
            val rejection = manager.checkHeadingAllowed(config.cert, continuousConfig)
            if (rejection != null) {
                manager.failHeading(registration, CancelReason.START_FAILED, rejection)
            } else {
                registration.registering = true
                // Handed to the failure callback; its element is read right after register returns
                // to learn whether registration was refused synchronously.
                val callbackToken = Ref.BooleanRef()
                val sensorProvider = manager.sensorProvider
                val tokenCert = TokenCert.with("bpea-poi_map_orientation")
                (tokenCert as CustomInfoHolder).attachCustomInfo("dataflowID", 1476415520)
                val callbackResult = sensorProvider.request(
                    tokenCert,
                    HeadingSensorHandler(callback, registration, manager),
                    FlagSetter(callbackToken),
                )
                val alreadyCancelled = callbackToken.element
                // Only a registration still in STARTING can become ACTIVE. If it was already moved
                // on, for example stopped through the handle, started is false and the new sensor
                // registration is undone below.
                val started = synchronized(registration.lock) {
                    if (registration.state == ClientState.STARTING) {
                        if (!alreadyCancelled && callbackResult != null) {
                            registration.sensorRegistration = callbackResult
                            registration.state = ClientState.ACTIVE
                            true
                        } else {
                            registration.state = ClientState.STOPPING
                            registration.endStatus = CancelReason.START_FAILED
                            registration.endError = SessionError.SYSTEM_REGISTRATION_FAILED
                            false
                        }
                    } else {
                        false
                    }
                }
                if (started) {
                    manager.postToCallback(registration, HeadingStartedTask(callback, registration))
                    // True north needs a provider for this strategy; without one, a fallback task
                    // is dispatched and the registration is flagged.
                    if (reference == NorthReference.TRUE_NORTH && manager.findLocation(strategy) == null) {
                        manager.postToCallback(registration, RequestLocationRequired(callback, registration, manager))
                        registration.awaitingLocation = true
                    }
                } else {
                    // Stops the sensor registration if one was returned, then lets the manager
                    // finish and notify the listener.
                    callbackResult?.stop()
                    manager.finishHeading(callback, registration)
                }
            }
            // Runs on both the success and the rejection path, before the handle is returned.
            cancelPendingRunnable(manager)
            return handle
        }
        val executor = config.executor
        val unavailableCallback = HeadingUnavailableCallback(callback, this)
        val requestId = UUID.randomUUID().toString()
        val handle = NoOpCancelable()
        val task = SessionCallbackTask(requestId, unavailableCallback)
        if (executor != null) {
            executor.execute(task)
            return handle
        }
        task.run()
        return handle
    }

    /**
     * Asynchronous counterpart of getLastLocation. The callback gets exactly one of these: the
     * session error, a location decided by the strategy, a merged or new engine request, the
     * no-permission location, or the fallback.
     */
    override fun getCurrentLocation(callback: Consumer<LocationData>, strategy: LocationOptions) {
        var effectiveStrategy = strategy
        LocationLog.d(TAG, "getCurrentLocation: ${locationManager?.toString() ?: "not initialized"} $strategy")
        val startElapsed = SystemClock.uptimeMillis()
        triggerBeforeLocationConsent()
        LocationEventTracker.reportRequest(getCertTokenString(strategy), "GPS", locationPermissionState)
        val manager = locationManager
        if (manager != null && isInitialized() && getCachedLocation() == null) {
            if (!manager.isSceneAllowed()) {
                callback.accept(LocationDataResolver.findLocationDataOrEmpty(manager.config.serverConfig))
                return
            }
            val requestStartTs = SystemClock.uptimeMillis()
            // Same bit layout as in getLastLocation; for example, permission granted but services
            // off gives 1.
            val serviceMissing = if (!LocationPermissions.isLocationEnabled(manager.context)) 1 else 0
            // bit 0: location service off, bit 1: no location permission
            val missingPermissions =
                ((if (!manager.client.isLocationPermissionGranted(manager.context)) 1 else 0) shl 1) or serviceMissing
            if (missingPermissions == 0) {
                strategy.bpeaData?.apiName = "getCurrentLocation"
                val mainHandler = BpeaHandlerHolder.handler
                val complete = CurrentLocationRequester(manager)
                val startTimestamp = SystemClock.uptimeMillis()
                // A request returned by the strategy replaces the caller's options for everything
                // that follows, including merging and reporting.
                val parentRequestContext = manager.uploadPipeline.applyStrategies(
                    "before_loc",
                    LocationContext(null, strategy),
                    NonAbortPredicate(),
                )
                val overrideStrategy = parentRequestContext.context.options
                if (overrideStrategy != null) {
                    effectiveStrategy = overrideStrategy
                }
                // A location supplied by the strategy is delivered at once without starting a
                // request, and is recorded as non-cache.
                val cachedLocation = LocationEngine.resolveStrategyError(parentRequestContext)
                if (cachedLocation != null) {
                    val duration = SystemClock.uptimeMillis() - startTimestamp
                    manager.reportCacheHit(duration, cachedLocation, effectiveStrategy, null)
                    manager.dispatchLocation(cachedLocation, effectiveStrategy, duration, false)
                    SdkMonitor.reportLocationStatus(
                        cachedLocation.errCode,
                        duration,
                        "getCurrent",
                        effectiveStrategy.scene,
                        "fail",
                        cachedLocation.errMsg,
                        false,
                        false,
                    )
                    manager.deliverLocation(effectiveStrategy, callback, cachedLocation)
                    return
                }

                val autoTriggerEvent = manager.triggerMonitor.findTrigger(effectiveStrategy)
                val triggerSignal = autoTriggerEvent?.rule?.signal?.signalValue

                // cacheDuration -1 and -2 always get a private merger. Any other value shares one
                // merger per trigger signal, with BUSINESS_DECIDE as the key when no trigger
                // matched. For example, two requests with cacheDuration 0 and no trigger share the
                // BUSINESS_DECIDE merger.
                val cacheDuration = effectiveStrategy.cacheTimeMs
                // Requests with the same trigger signal share one merger
                val merger = if (cacheDuration != -1L && cacheDuration != -2L) {
                    val triggerKey = triggerSignal ?: GpsDecisionMode.BUSINESS_DECIDE.signalValue
                    // Guarded by the mergers map itself so concurrent requests cannot create two
                    // mergers for one key.
                    synchronized(manager.cachedLocations) {
                        (manager.cachedLocations as LinkedHashMap<String, LocationDispatcher>).getOrPut(triggerKey) {
                            LocationDispatcher(manager, manager.telemetry)
                        }
                    }
                } else {
                    LocationDispatcher(manager, manager.telemetry)
                }

                // False means the callback joined a request already running in this merger, so no
                // new task is posted.
                if (!merger.addConsumer(callback, effectiveStrategy, startTimestamp, autoTriggerEvent)) {
                    LocationLog.i(TAG, "Location request merged", null)
                    return
                }

                // Passed to the posted task, which holds the timeout for this request.
                val timeoutRef = Ref.ObjectRef<LocationData>()
                PlatformHooks.post(
                    mainHandler,
                    GetLocationTask(
                        manager,
                        merger,
                        effectiveStrategy,
                        startTimestamp,
                        triggerSignal,
                        timeoutRef,
                        autoTriggerEvent,
                        complete,
                        mainHandler,
                    ),
                )
                return
            }
            // Reached only when permissions or services are missing; the error message carries the
            // missing bits, for example "-2" when only permission is missing.
            LocationLog.e(TAG, "NO PERMISSION", null)
            val token = LocationData.noPermissionLocation.value
            val duration = SystemClock.uptimeMillis() - requestStartTs
            manager.reportCacheHit(duration, token, strategy, null)
            SdkMonitor.reportLocationStatus(
                token.errCode,
                duration,
                "getCurrent",
                strategy.scene,
                "fail",
                "${token.errMsg}-$missingPermissions",
                false,
                false,
            )
            callback.accept(token)
            return
        }
        // Same fallback reporting as getLastLocation, but the source label comes from the request
        // options.
        val fallbackLocation = getFallbackLocation()
        val duration = SystemClock.uptimeMillis() - startElapsed
        LocationEventTracker.trackLocationCacheHit(
            duration,
            getCertTokenString(strategy),
            "GPS",
            strategy.cachePolicy,
            locationPermissionState,
            fallbackLocation.errCode,
            "fail",
            fallbackLocation.isCache,
            fallbackLocation.errMsg
        )
        SdkMonitor.reportLocationStatus(
            fallbackLocation.errCode,
            duration,
            "get_location",
            strategy.scene,
            "fail",
            fallbackLocation.errMsg,
            fallbackLocation.isCache,
            false,
        )
        callback.accept(fallbackLocation)
    }

    /**
     * Opens a continuous tracking session, following the same register-then-confirm-under-lock
     * pattern as startLocationUpdates, but with a concurrency limit and shared-session joining.
     */
    fun startLocationTracking(config: TrackingRequest, callback: LocationSessionListener): TrackingCancelable {
        val manager = sessionManager
        if (isStarted.get() && manager != null) {
            val requestId = UUID.randomUUID().toString()
            val strategy = config.cert
            val looper = config.executor
            // The session tracker is labelled with the cert token, or "no_cert", together with the
            // permission state and btm taken from the manager environment.
            val carrierLabel = config.cert.certToken() ?: "no_cert"
            val permissionState = manager.environment.getSessionKey()
            val btm = manager.environment.getBtmValue()
            val tracker = LocationStats(
                requestId,
                carrierLabel,
                permissionState,
                btm,
                manager.stats,
                manager.clock,
            )
            val registration = TrackingRegistration(requestId, strategy, looper, tracker)
            registration.listener = callback
            manager.trackingRegistrations.add(registration)
            val handle = SingleCancelHandle(registration, manager)
            val rejection = manager.checkTrackingAllowed(strategy)
            if (rejection != null) {
                manager.failTracking(registration, CancelReason.START_FAILED, rejection)
            } else {
                val refs = manager.environment.getCertResult(strategy)?.continuousConfig
                if (refs != null && refs.isAllowed()) {
                    // The list already holds the new registration, so the count can include it.
                    val activeCount = manager.trackingRegistrations.count {
                        it.state == ClientState.STARTING || it.state == ClientState.ACTIVE
                    }
                    // Only one continuous session may run at a time
                    if (activeCount > 1) {
                        manager.failTracking(registration, CancelReason.START_FAILED, SessionError.CONCURRENT_LIMIT_REACHED)
                        cancelPendingRunnable(manager)
                        return handle
                    }
                    registration.minIntervalMs = refs.minIntervalMs
                    registration.minDistanceM = refs.minDistance
                    // If another session for this cert can be shared, the registration joins it
                    // instead of registering with the system.
                    val canonicalHandle = manager.sessionLookup.invoke(registration.cert)
                    if (canonicalHandle is SharedTrackingSession) {
                        manager.joinSharedSession(registration, canonicalHandle, true)
                    } else if (registration.state != ClientState.STARTING) {
                        manager.finishTracking(callback, registration)
                    } else {
                        // Allowance is checked again right before system registration, since state
                        // may have changed since the first check.
                        val startRejection = manager.checkTrackingAllowed(registration.cert)
                        if (startRejection != null) {
                            registration.registering = false
                            manager.failTracking(registration, CancelReason.START_FAILED, startRejection)
                        } else {
                            registration.registering = true
                            val callbackToken = Ref.BooleanRef()
                            val callbackResult = manager.locationRegistrar.invoke(
                                registration.cert,
                                refs.minIntervalMs,
                                refs.minDistance,
                                LocationFixHandler(callback, registration, manager),
                                FlagSetter(callbackToken),
                            )
                            val callbackCancelled = callbackToken.element
                            // Here true means cleanup is needed. A refused callback gives
                            // SYSTEM_REGISTRATION_FAILED; a null registration result gives
                            // NO_PROVIDER; a state that left STARTING only cleans up.
                            val stopped = synchronized(registration.lock) {
                                if (registration.state == ClientState.STARTING) {
                                    if (!callbackCancelled && callbackResult != null) {
                                        registration.locationRegistration = callbackResult
                                        registration.state = ClientState.ACTIVE
                                        false
                                    } else {
                                        registration.state = ClientState.STOPPING
                                        registration.cancelReason = CancelReason.START_FAILED
                                        registration.errorCode = if (callbackCancelled) {
                                            SessionError.SYSTEM_REGISTRATION_FAILED
                                        } else {
                                            SessionError.NO_PROVIDER
                                        }
                                        true
                                    }
                                } else {
                                    true
                                }
                            }
                            if (!stopped) {
                                val startedTask = TrackingStartedTask(callback, registration, manager)
                                manager.runOn(registration.executor, TrackingStartTask(registration, manager, startedTask))
                            } else {
                                // stopFailed is true only when a registration existed and its stop
                                // returned false; without a registration, stop counts as
                                // successful.
                                registration.stopFailed = !(callbackResult?.stop() ?: true)
                                manager.finishTracking(callback, registration)
                            }
                        }
                    }
                } else {
                    manager.failTracking(registration, CancelReason.START_FAILED, SessionError.CONTINUOUS_NOT_ALLOWED)
                }
            }
            cancelPendingRunnable(manager)
            return handle
        }
        // Failure path. Not started gives NOT_INITIALIZED with code -10000; started but without a
        // session manager gives UNSUPPORTED with -999. The failure is reported and then delivered
        // to the listener through the executor, or inline.
        val requestId = UUID.randomUUID().toString()
        val reason = if (isStarted.get()) SessionError.UNSUPPORTED else SessionError.NOT_INITIALIZED
        val status = CancelReason.START_FAILED
        val startResult = TrackingStartResult(requestId, status, reason, null, SessionPhase.COMPLETE)
        val carrier = config.cert.certToken() ?: "no_cert"
        val permission = locationPermissionState
        val providerLabel = LocationEventTracker.btmProvider?.getBtm()
        val tracker = LocationStats(requestId, carrier, permission, providerLabel, EmptySessionStats())
        val statusCode = if (reason == SessionError.NOT_INITIALIZED) -10000 else -999
        tracker.reportFinish(status, SessionErrors.create(statusCode, reason.name, "start", "policy"))
        val executor = config.executor
        val failedCallback = TrackingFailedCallback(callback, startResult)
        val handle = NoOpCancelable()
        val task = SessionCallbackTask(requestId, failedCallback)
        if (executor != null) {
            executor.execute(task)
            return handle
        }
        task.run()
        return handle
    }

    /**
     * Second init stage. It builds the engine through ClientStartTask, sets the permission
     * monitoring tags, registers instrumentation, reports success to onResult and then fires the
     * SDK_INIT consent trigger. A stale generation makes it return at several points without
     * reporting.
     */
    fun initLocationManager(gen: Long, onResult: ((Int, String?) -> Unit)?) {
        LocationLog.d(TAG, "initLocationManager: ")
        if (isStaleGeneration(gen)) {
            LocationLog.w(TAG, "initLocationManager: stale init generation ignored", null)
            return
        }
        val params = initParams
        if (params == null) {
            LocationLog.w(TAG, "initLocationManager: params unavailable", null)
            onResult?.invoke(-10000, "not_initialized")
            return
        }

        // Falls back to the application context of the params context when none was stored.
        val context = appContext ?: PlatformHooks.applicationContextOf(params.context)

        // A session-bound init only proceeds while that session is still active
        val cert = currentCert
        if (cert != null) {
            val t = pendingToken
            if (t == null || !t.isActive(cert)) {
                val error = LocationDataResolver.findLocationDataOrEmpty(pendingToken)
                onResult?.invoke(error.errCode, error.errMsg)
                return
            }
        }

        val initTask = ClientStartTask(this, context, params, cert, gen)
        // A session-bound init runs through the guard, only while the cert is active. False leaves
        // state as is and reports nothing; null resets with the session's error location.
        val outcome: Any? = if (cert == null) {
            initTask.invoke()
        } else {
            pendingToken?.runIfActive(cert, initTask)
        }
        if (!isStaleGeneration(gen) && outcome != false) {
            if (outcome == null) {
                val error = LocationDataResolver.findLocationDataOrEmpty(params.serverConfig)
                resetState(true, gen, fallbackLocation = error)
                return
            }
            val currentParams = initParams
            if (currentParams != null) {
                // Labels are looked up by level; the system level here ignores whether location
                // services are on.
                val inAppLevel = getInAppPermissionLevel()
                SdkMonitor.setTag("in_app_permission", LocationLabels.inAppLabels[inAppLevel])
                val systemLevel = if (LocationPermissions.hasFineLocation(currentParams.context)) {
                    2
                } else if (!LocationPermissions.hasCoarseLocation(currentParams.context)) {
                    0
                } else {
                    1
                }
                SdkMonitor.setTag("system_permission", LocationLabels.systemLabels[systemLevel])
                // Without any system permission, the cached and last locations are dropped so they
                // cannot be served later.
                if (systemLevel == 0) {
                    locationManager?.locationCache?.clearCache()
                    locationManager?.reset()
                }
            }

            val instrumentationContext = params.context
            // Instrumentation failures are only logged and never fail the init.
            runCatching {
                val instrumentation = InstrumentationRegistry.provider.value
                if (instrumentation != null) {
                    PlatformHooks.applicationContextOf(instrumentationContext)
                    instrumentation.registerComponents()
                    PlatformHooks.applicationContextOf(instrumentationContext)
                    instrumentation.registerListeners()
                }
            }.exceptionOrNull()?.let {
                LocationLog.e(TAG, "registerInstrumentationComponents: failed", it)
            }

            // Success is reported before the consent trigger; a reset happening inside the
            // callback is caught by the stale check that follows.
            onResult?.invoke(0, null)

            if (isStaleGeneration(gen)) {
                return
            }

            triggerInAppPreciseConsentAsync(ConsentTrigger.SDK_INIT, inFlightRequests.getAndSet(false))

            LocationLog.d(TAG, "init finished: $params")
        }
    }

    /**
     * Posts a ConsentRequestTask to the BPEA handler; it does nothing if params or the controller
     * are missing, which is the case after a reset.
     */
    fun triggerInAppPreciseConsentAsync(trigger: ConsentTrigger, downgradeActive: Boolean) {
        val params = initParams
        if (params == null) {
            LocationLog.d(
                TAG,
                "triggerInAppPreciseConsentAsync: params null, trigger=$trigger",
            )
            return
        }
        val consent = consentController
        if (consent == null) {
            LocationLog.d(
                TAG,
                "triggerInAppPreciseConsentAsync: controller null, trigger=$trigger",
            )
            return
        }
        LocationLog.d(
            TAG,
            "triggerInAppPreciseConsentAsync: post, trigger=$trigger, downgradeActive=$downgradeActive",
        )
        PlatformHooks.post(BpeaHandlerHolder.handler, ConsentRequestTask(this, params, consent, trigger, downgradeActive))
    }

    /**
     * First init stage. It validates the session, claims a generation, swaps the shared state
     * under lock, builds the cache, reports load start, then checks consent, region and cert
     * before posting the consent check. Every failure goes through reportInitResult with deInit
     * set, which resets the client.
     */
    fun applyInitParams(
        params: LocationInitParams,
        consent: BaseBridge?,
        callback: ResultCallbackInvoker,
    ) {
        currentToken = params.serverConfig
        val cert = params.serverConfig?.current
        if (cert != null) {
            val t = params.serverConfig
            // A session-bound init needs an active cert belonging to the current user id;
            // otherwise the caller gets the session error at once and nothing is queued.
            if (t == null || !t.isActive(cert) || params.userIdProvider.invoke() != cert.userId) {
                val error = LocationDataResolver.findLocationDataOrEmpty(params.serverConfig)
                callback.invoke(error.errCode, error.errMsg)
                return
            }
        }
        // Null means the client is already initialized, and the callback has already been
        // answered, or another init is pending; either way this call stops here.
        val generation = enqueueInit(callback) ?: return
        val appContext = PlatformHooks.applicationContextOf(params.context)
        val serverConfig = params.serverConfig

        // The listener moves from the old guard to the new one, and isStarted is cleared, so
        // isInitialized reads false until the new init completes.
        synchronized(lock) {
            if (isStaleGeneration(generation)) {
                return
            }
            pendingToken?.listeners?.remove(tokenListener)
            isStarted.set(false)

            currentCert = cert
            pendingToken = serverConfig
            serverConfig?.listeners?.add(tokenListener)

            consentController = consent
            initParams = params
            // The engine's strategies read the client's state through the service holder.
            LocationServiceHolder.client = this
            this.appContext = appContext
            inFlightRequests.set(false)
        }

        val startTs = SystemClock.uptimeMillis()
        val cache = locationCache
        // Session-bound params always get a fresh cache scoped to their guard and cert; otherwise
        // an existing cache is reused.
        if (cache == null || params.serverConfig != null) {
            val newCache = LocationCache(appContext, params.cacheConfig, serverConfig, cert)
            val ts = newCache.preferences().getLong("last_load_timestamp", 0L)
            synchronized(lock) {
                if (isStaleGeneration(generation)) {
                    return
                }
                locationCache = newCache
                lastLoadTimestamp = ts
            }
        }

        // Cold start timestamp and config source for monitoring
        val configSource = consent?.getSnapshot()?.configSource
        // For example, cold start at 1000 and load start at 1500 give 500. A missing or non-Long
        // cold start time gives 0, and a missing load start time falls back to startTs.
        val coldStartTs = params.extras["cold_start_time"] as? Long ?: 0L
        val loadTaskStartTs = params.extras["location_task_load_start_time"] as? Long ?: startTs
        val coldStartToLoadStartDuration =
            if (coldStartTs > 0L) loadTaskStartTs - coldStartTs else 0L

        val loadType = params.extras["load_type"] as? String ?: "cold_start"
        val eventParams =
            mutableMapOf<String, Any?>("load_type" to loadType, "last_load_timestamp" to lastLoadTimestamp)
        if (configSource != null) {
            eventParams["config_source"] = configSource
        }

        LocationEventTracker.reportEvent(
            "pns_location_sdk_load_start",
            eventParams,
            mutableMapOf<String, Any?>(
                "cold_start_to_load_start_duration" to coldStartToLoadStartDuration,
            ),
        )

        // A controller that forbids init ends it with its own deny code and reason, and the client
        // is reset.
        if (consent != null && !consent.isInitAllowed()) {
            LocationLog.w(TAG, "Initialization not allowed: ${consent.getDenyReason()}, deInit", null)
            reportInitResult(
                this,
                params,
                startTs,
                configSource,
                generation,
                consent.getDenyCode(),
                consent.getDenyReason(),
                true,
            )
            return
        }

        // Runs after the params are stored but before the client is started.
        val blockedRegion = checkBlockedRegion()
        if (blockedRegion.first) {
            LocationLog.w(TAG, "In blocked region ${blockedRegion.second}, deInit", null)
            reportInitResult(this, params, startTs, configSource, generation, -1001, "region_blocked", true)
            return
        }

        if (!isInitialized()) {
            LocationLog.d(TAG, "start init: $params")
            // Debug params lower the log level from 4 to 2.
            LocationLog.level = if (params.debug) 2 else 4
            LocationLog.d(TAG, "applyInitializationConfig: bpea=${params.bpeaConfig != null}")

            val controller = consentController
            if (controller != null) {
                // Auto-report settings come from the location controller
                val autoReport = controller.getSnapshot().autoReportConfig
                LocationLog.d(TAG, "update params from location controller: $autoReport")
                val configJson = if (autoReport != null) {
                    val json = JSONObject()
                    json.put("auto_report", autoReport.autoReport)
                    json.put("max_count_per_day", autoReport.maxCountPerDay)
                    // The interval is written in seconds, for example 60000 ms as 60, while the
                    // report config below keeps milliseconds.
                    json.put("min_interval", autoReport.minIntervalMs / 1000)
                    json.put("h3_distance", autoReport.h3Distance)
                    json.put("h3_resolution", autoReport.h3Resolution)
                    json.put("accuracy", autoReport.accuracy)
                    PlatformHooks.jsonToString(json)
                } else {
                    null
                }
                SdkMonitor.reportConfig("init_cert", configJson)
                if (autoReport == null) {
                    // Missing auto-report settings fail init with -2001 "cert_invalid".
                    reportInitResult(this, params, startTs, configSource, generation, -2001, "cert_invalid", true)
                    return
                }
                LocationLog.d("InitParams", "update $autoReport")
                val reportConfig = params.reportConfig
                reportConfig.enabled = autoReport.autoReport
                reportConfig.maxReportCount = autoReport.maxCountPerDay
                reportConfig.intervalMillis = autoReport.minIntervalMs
                val h3Config = params.h3Config
                h3Config.enabled = true
                h3Config.distance = autoReport.h3Distance
                h3Config.resolution = autoReport.h3Resolution
            } else {
                // Otherwise the settings are read from the BPEA cert
                val bpeaCert = params.bpeaConfig.cert
                if (bpeaCert == null) {
                    reportInitResult(this, params, startTs, configSource, generation, -2001, "cert_invalid", true)
                    return
                }
                LocationLog.d(TAG, "update params: $bpeaCert")
                val certConfig = CertConfigParser.parse(bpeaCert, "init")
                LocationLog.d(TAG, "update params from cert: $certConfig")
                val json = certConfig?.config
                if (json != null) {
                    LocationLog.d(TAG, "applyInitializationConfig: $json")
                    LocationLog.d("InitParams", "update $json")
                    val reportConfig = params.reportConfig
                    reportConfig.enabled = json.optBoolean("report_at_start", false)
                    reportConfig.maxReportCount = json.optInt("upload_max_count", 0)
                    // The interval is read in seconds and defaults to one day: 86400 s × 1000 =
                    // 86,400,000 ms.
                    reportConfig.intervalMillis =
                        json.optLong("overseas_upload_interval", TimeUnit.DAYS.toSeconds(1L)) * 1000
                    val h3Config = params.h3Config
                    // H3 is enabled only for the exact value 1; distance defaults to 1 and
                    // resolution to 7. A cert that does not parse leaves the report and H3
                    // settings untouched.
                    h3Config.enabled = json.optInt("enable_h3", 0) == 1
                    h3Config.distance = json.optInt("h3_distance", 1)
                    h3Config.resolution = json.optInt("h3_resolution", 7)
                }
            }

            val logPrinter = params.logPrinter
            if (logPrinter != null) {
                LocationLog.setPrinter(logPrinter)
            }

            // The consent check runs on the main handler, and ConsentCheckCallback continues init
            // with this generation.
            val consentStartTs = SystemClock.uptimeMillis()
            val onConsentChecked = ConsentCheckCallback(this, params, startTs, configSource, generation)
            LocationLog.d(TAG, "checkConsentAsync:")
            PlatformHooks.post(
                MainHandlerHolder.handler,
                CheckConsentTask(this, consentStartTs, generation, onConsentChecked),
            )
            return
        }
        LocationLog.w(TAG, "already initialized!", null)
        // Reports success without resetting, which also answers the queued callbacks.
        reportInitResult(this, params, startTs, configSource, generation, 0, null, false)
    }

    /**
     * Called with the session and guard that produced the location. Nothing is done without
     * observers.
     */
    fun notifyObservers(
        location: LocationData,
        request: LocationOptions,
        duration: Long,
        fromCache: Boolean,
        session: SessionInfo?,
        guard: LocationValidator?,
    ) {
        if (observers.isEmpty()) {
            return
        }
        LocationLog.d(
            TAG,
            "notifyObservers: notifying ${observers.size} observers, duration=${duration}ms, cache=$fromCache"
        )
        for (observer in observers) {
            // Stop once the session that produced the location is no longer active
            if (session != null && (guard == null || !guard.isActive(session))) {
                return
            }
            // An observer that throws is logged and does not stop the others.
            runCatching {
                observer.onLocationUpdated()
            }.exceptionOrNull()?.let {
                LocationLog.e(TAG, "notifyObservers: observer callback failed", it)
            }
        }
    }

    /**
     * Does nothing when given a generation that is already stale. Otherwise, under lock, it bumps
     * the generation, snapshots and clears all lifecycle fields and builds a ClientStopTask, which
     * then runs outside the lock.
     */
    fun resetState(
        clearErrorCode: Boolean,
        generation: Long? = null,
        failParams: ControllerSnapshot? = null,
        failCode: SessionError? = null,
        fallbackLocation: LocationData? = null,
    ) {
        val cleanupTasks = synchronized(lock) {
            if (generation != null && isStaleGeneration(generation)) {
                return
            }
            this.generation.incrementAndGet()
            val context = initParams?.context
            val receiver = appStatusReceiver
            val manager = sessionManager
            val runnable = pendingRunnable
            val consent = consentController
            val locationTask = locationListener
            pendingToken?.listeners?.remove(tokenListener)
            val locationMgr = locationManager

            isStarted.set(false)
            appStatusReceiver = null
            sessionManager = null
            pendingRunnable = null
            locationListener = null
            pendingToken = null
            currentCert = null
            locationManager = null
            consentController = null
            initParams = null
            appContext = null
            // With clearErrorCode the code becomes the snapshot's or 0; without it, the code
            // changes only when a snapshot is given. For example, reportInitResult sets -1001
            // first, then resets with false and no snapshot, so -1001 stays.
            if (!clearErrorCode) {
                if (failParams != null) {
                    lastErrorCode = failParams.statusCode
                }
            } else {
                lastErrorCode = failParams?.statusCode ?: 0
            }
            observers.clear()

            // Computed after the fields are cleared, so it relies on currentToken and
            // lastErrorCode, which remain set.
            val location = fallbackLocation ?: getFallbackLocation()
            initScheduled = false
            // Queued init callbacks are handed to the ClientStopTask together with the fallback
            // location instead of being answered here.
            val callbacks = pendingInitCallbacks.toList()
            pendingInitCallbacks.clear()
            ClientStopTask(
                runnable,
                context,
                receiver,
                locationTask,
                consent,
                locationMgr,
                failCode,
                manager,
                callbacks,
                location,
            )
        }
        cleanupTasks.invoke()
    }

    companion object {
        private const val TAG = "LocationClient"

        @JvmStatic
        fun getCertTokenString(config: LocationOptions): String {
            return config.bpeaData?.cert?.certToken() ?: "no_cert"
        }

        /**
         * Final step for init attempts that stop in applyInitParams or its later stages. A stale
         * generation returns before anything is reported. Otherwise it records the error code and
         * reports the result event and timings. Then it either resets the client (deInit) or
         * answers the queued callbacks with the result.
         */
        @JvmStatic
        fun reportInitResult(
            impl: LocationClientImpl,
            params: LocationInitParams,
            startTs: Long,
            configSource: String?,
            generation: Long,
            errorCode: Int,
            errorMsg: String?,
            deInit: Boolean,
        ) {
            val endTs = SystemClock.uptimeMillis()
            val extras = params.extras.toMutableMap()
            val result = if (errorCode == 0) "success" else "fail"
            val callbacks: List<(Int, String?) -> Unit> = synchronized(impl.lock) {
                if (impl.isStaleGeneration(generation)) {
                    return
                }
                impl.lastErrorCode = errorCode
                // With deInit the callbacks stay queued, so resetState can deliver them through
                // ClientStopTask with the error location built below.
                if (deInit) {
                    emptyList()
                } else {
                    impl.initScheduled = false
                    val pending = impl.pendingInitCallbacks.toList()
                    impl.pendingInitCallbacks.clear()
                    pending
                }
            }
            val timing = LoadTiming(startTs, endTs, extras)
            val eventParams = mutableMapOf<String, Any?>(
                "load_type" to timing.loadType,
                "location_sdk_result" to result,
                "error_code" to errorCode,
            )
            if (configSource != null) {
                eventParams["config_source"] = configSource
            }
            if (errorMsg != null && errorMsg.isNotEmpty()) {
                eventParams["error_msg"] = errorMsg
            }
            LocationEventTracker.reportEvent(
                "pns_location_sdk_load_result",
                eventParams,
                mutableMapOf<String, Any?>(
                    "cold_start_to_load_start_duration" to timing.coldStartToLoadStart,
                    "last_load_timestamp" to impl.lastLoadTimestamp,
                    "load_start_to_settings_duration" to timing.loadStartToSettings,
                    "settings_to_load_duration" to timing.settingsToLoad,
                    "load_to_result_duration" to timing.loadToResult,
                    "load_start_to_result_duration" to timing.loadStartToResult,
                ),
            )
            val now = System.currentTimeMillis()
            // The timestamp is updated only if no reset happened during reporting.
            val cache = synchronized(impl.lock) {
                if (impl.isStaleGeneration(generation)) {
                    null
                } else {
                    val current = impl.locationCache
                    impl.lastLoadTimestamp = now
                    current
                }
            }
            // The preferences write is skipped when there is no cache or the generation went
            // stale.
            cache?.preferences()?.edit()?.putLong("last_load_timestamp", now)?.apply()
            if (deInit) {
                // The generation is still current here, so the reset proceeds, and clearErrorCode
                // false keeps the error code set above.
                impl.resetState(
                    false,
                    generation,
                    fallbackLocation = LocationData(errorCode, errorMsg),
                )
            } else {
                for (callback in callbacks) {
                    callback.invoke(errorCode, errorMsg)
                }
            }
            SdkMonitor.reportInit(
                errorCode,
                timing.loadToResult,
                timing.coldStartTime,
                timing.loadStartTime,
                timing.settingsTime,
                "location_client",
                errorMsg,
                configSource,
                timing.loadInfo,
            )
        }
    }
}
