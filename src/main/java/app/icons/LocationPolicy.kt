/*
 * The session manager of continuous heading and tracking sessions. It keeps every registration,
 * checks the client's state before a session starts and on each sample, registers with the sensor
 * and location sources, sends each accepted fix to the upload runner, and stops sessions with a
 * reason and an error. Listener calls run on the registration's executor, or inline without one.
 */
package app.icons

import com.bytedance.bpea.basics.Cert
import com.bytedance.i18n.location.api.LocationData
import common.LocationLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import kotlin.math.abs

class LocationPolicy(
    @JvmField val environment: LocationCondition,
    @JvmField val locationRegistrar: LocationRequestDelegate,
    @JvmField val sensorProvider: TokenCertRequester,
    @JvmField val runner: LocationRequestRunner,
    timer: LocationTimer,
    @JvmField val locator: TrackingLocator,
    @JvmField val stats: SessionStats,
) {
    @JvmField val clock: () -> Long = timer.clock
    @JvmField val nanoClock: () -> Long = timer.nanoClock
    @JvmField val headingRegistrations = CopyOnWriteArrayList<HeadingRegistration>()
    @JvmField val trackingRegistrations = CopyOnWriteArrayList<TrackingRegistration>()
    /** Sessions that others of the same cert token may join. */
    @JvmField val shared = ConcurrentHashMap<String, SharedTrackingSession>()
    @JvmField val sessionLookup: (Cert) -> SharedTrackingSession? = { cert -> shared[cert.certToken()] }

    /** The reason and error that stop every session now, or null while sessions may run. */
    fun findFailure(): Pair<CancelReason, SessionError>? = when {
        !environment.isInitialized() -> Pair(CancelReason.SDK_DEINITIALIZED, SessionError.NOT_INITIALIZED)
        environment.isBlockedByPolicy() -> Pair(CancelReason.APP_BACKGROUND, SessionError.BACKGROUND_BLOCKED)
        environment.isYuBlocked() -> Pair(CancelReason.POLICY_INVALIDATED, SessionError.AGE_RESTRICTED)
        environment.isRegionBlocked() -> Pair(CancelReason.POLICY_INVALIDATED, SessionError.REGION_BLOCKED)
        !environment.isLocationAllowed() -> Pair(CancelReason.POLICY_INVALIDATED, SessionError.CONTINUOUS_NOT_ALLOWED)
        else -> null
    }

    /** NO_PROVIDER while the location service or permission is missing. */
    fun findAccessFailure(cert: Cert?): SessionError? = if (environment.isLocationServiceOff()) SessionError.NO_PROVIDER else null

    fun checkRestriction(cert: Cert?, scene: String?): SessionError? = findFailure()?.second ?: findAccessFailure(cert)

    fun findCertFailure(cert: Cert?, data: CertConfig?): SessionError? = checkRestriction(cert, data?.scene)

    fun checkHeadingAllowed(cert: Cert, config: ContinuousConfig?): SessionError? =
        findFailure()?.second ?: if (config?.isAllowed() == true) null else SessionError.CONTINUOUS_NOT_ALLOWED

    fun checkTrackingAllowed(cert: Cert): SessionError? = checkRestriction(cert, null)

    /** A valid last known location for the cert, which true north needs. */
    fun findLocation(cert: Cert): LocationData? =
        runner.client.locationManager?.getDecisionResult()?.getLastLocation(cert)?.takeIf { it.isValid() }

    fun buildEvent(requestId: String, status: HeadingLocationStatus) = HeadingStatusEvent(requestId, status)

    fun postToCallback(request: HeadingRegistration, task: () -> Unit) = runOn(request.executor, task)

    fun runOn(executor: Executor?, task: () -> Unit) {
        if (executor != null) executor.execute { task() } else task()
    }

    fun failHeading(registration: HeadingRegistration, status: CancelReason, error: SessionError?) {
        val sensor = synchronized(registration.lock) {
            if (registration.state == ClientState.STOPPING) return
            registration.state = ClientState.STOPPING
            registration.endStatus = status
            registration.endError = error
            registration.sensorRegistration
        }
        sensor?.stop()
        registration.headingCallback?.let { finishHeading(it, registration) }
    }

    fun finishHeading(callback: HeadingSessionListener, registration: HeadingRegistration) {
        if (headingRegistrations.remove(registration)) {
            postToCallback(registration) { callback.onStopped(registration.requestId, registration.endStatus, registration.endError) }
        }
    }

    fun failTracking(registration: TrackingRegistration, status: CancelReason, error: SessionError?) {
        val location = synchronized(registration.lock) {
            if (registration.state == ClientState.STOPPING) return
            registration.state = ClientState.STOPPING
            registration.cancelReason = status
            registration.errorCode = error
            registration.locationRegistration
        }
        if (location != null) {
            registration.stopFailed = !location.stop()
        }
        registration.listener?.let { finishTracking(it, registration) }
    }

    /** Removes the registration, ends the members of the session it owned and tells its listener. */
    fun finishTracking(callback: LocationSessionListener, registration: TrackingRegistration) {
        if (!trackingRegistrations.remove(registration)) return
        shared.remove(registration.cert.certToken(), SharedTrackingSession(registration))
        shared.values.forEach { it.members.remove(registration) }
        shared.values.filter { it.owner === registration }.forEach { session ->
            shared.remove(registration.cert.certToken())
            session.members.forEach { failTracking(it, registration.cancelReason ?: CancelReason.POLICY_INVALIDATED, registration.errorCode) }
        }
        val status = registration.cancelReason
        registration.stats.reportFinish(status, registration.errorCode?.let { SessionErrors.create(-1, it.name, "stop", "policy") })
        if (status == CancelReason.START_FAILED) {
            runOn(registration.executor) {
                callback.onStartFailed(TrackingStartResult(registration.requestId, status, registration.errorCode, null, SessionPhase.COMPLETE))
            }
        } else {
            runOn(registration.executor, ReportStoppedTask(callback, registration))
        }
    }

    /** The registration joins a running session of its cert and gets that session's fixes. */
    fun joinSharedSession(registration: TrackingRegistration, session: SharedTrackingSession, notify: Boolean) {
        val joined = synchronized(registration.lock) {
            if (registration.state != ClientState.STARTING) false else {
                registration.state = ClientState.ACTIVE
                true
            }
        }
        if (!joined) {
            registration.listener?.let { finishTracking(it, registration) }
            return
        }
        session.members.add(registration)
        val listener = registration.listener
        if (notify && listener != null) {
            runOn(registration.executor, TrackingStartedTask(listener, registration, this))
        }
    }

    /** Sends the upload of an accepted fix; when it ends, the newest fix that waited behind it goes next. */
    fun recordPending(state: TrackingRegistration, pending: PendingUpload, callback: LocationSessionCallback) {
        runner.requestLocation(
            pending.context,
            ActiveStateCheck(state, this),
            {
                val next = synchronized(state.lock) {
                    state.pendingCount--
                    val waiting = state.pendingUpload
                    state.pendingUpload = null
                    if (waiting != null && state.state == ClientState.ACTIVE) {
                        state.pendingCount++
                        waiting
                    } else {
                        null
                    }
                }
                if (next != null) recordPending(state, next, callback)
            },
            { result ->
                if (result is ResultError) {
                    LocationLog.w(TAG, "upload failed: $result", null)
                } else {
                    state.stats.update(DeliveredCountIncrementer(state.stats))
                }
            },
        )
    }

    fun applyError(state: TrackingRegistration, error: LocationError<*>, fatal: Boolean) {
        LocationLog.w(TAG, "fix dropped for ${state.requestId}: ${error.error}", null)
        if (fatal) failTracking(state, CancelReason.POLICY_INVALIDATED, null)
    }

    /** Tells the session's listener, and the members of the session it owns, of an accepted fix. */
    fun dispatchResult(event: LocationResultEvent, callback: LocationSessionCallback, state: TrackingRegistration) {
        runOn(state.executor) { callback.onLocation(event, state.lastFix) }
        for (member in shared[state.cert.certToken()]?.takeIf { it.owner === state }?.members.orEmpty()) {
            val listener = member.listener ?: continue
            runOn(member.executor) { listener.onLocation(event, state.lastFix) }
        }
    }

    /** Checks every active session against the client's state and its cert's grant, and stops those that may no longer run. */
    fun proceed() {
        val failure = findFailure()
        val status = failure?.first ?: CancelReason.POLICY_INVALIDATED
        for (registration in headingRegistrations.filter { it.state == ClientState.ACTIVE }) {
            val error = failure?.second ?: checkHeadingAllowed(registration.cert, environment.getCertResult(registration.cert)?.continuousConfig)
            if (error != null) failHeading(registration, status, error)
        }
        for (registration in trackingRegistrations.filter { it.state == ClientState.ACTIVE }) {
            val allowed = environment.getCertResult(registration.cert)?.continuousConfig?.isAllowed() == true
            val error = failure?.second ?: findAccessFailure(registration.cert) ?: if (allowed) null else SessionError.CONTINUOUS_NOT_ALLOWED
            if (error != null) failTracking(registration, status, error)
        }
    }

    fun stopAll(status: CancelReason, error: SessionError?) {
        headingRegistrations.forEach { failHeading(it, status, error) }
        trackingRegistrations.forEach { failTracking(it, status, error) }
    }

    companion object {
        private const val TAG = "SessionManager"

        /** A heading is sent when it is the first, or moved by a degree or more from the last one sent. */
        @JvmStatic
        fun shouldDispatch(request: HeadingRegistration, heading: Float): Boolean {
            val last = request.lastHeading
            if (last != null && abs(heading - last) < 1f) return false
            request.lastHeading = heading
            return true
        }
    }
}

/** The clocks of the session manager: elapsed milliseconds and nanoseconds since boot. */
class LocationTimer {
    @JvmField val clock: () -> Long = ElapsedRealtimeClock()
    @JvmField val nanoClock: () -> Long = ElapsedNanosClock()
}
