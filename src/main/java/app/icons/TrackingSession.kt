/*
 * The parts of a tracking session: what an app asks for, the registration that the session
 * manager keeps with its throttle and upload state, the listener and its events, the session's
 * statistics and report, sessions shared per cert, and the tasks that start a session.
 */
package app.icons

import com.bytedance.bpea.basics.Cert
import com.bytedance.i18n.location.api.LocationData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong

/** A tracking session request: its cert and where the listener is called (inline when null). */
class TrackingRequest @JvmOverloads constructor(@JvmField val cert: Cert, @JvmField val executor: Executor? = null)

class TrackingRegistration(
    @JvmField val requestId: String,
    @JvmField val cert: Cert,
    @JvmField val executor: Executor?,
    @JvmField val stats: LocationStats,
) {
    @JvmField val lock = Any()
    @Volatile @JvmField var state = ClientState.STARTING
    @JvmField var listener: LocationSessionListener? = null
    @JvmField var registering = false
    @JvmField var locationRegistration: LocationHandle? = null
    @JvmField var cancelReason: CancelReason? = null
    @JvmField var errorCode: SessionError? = null
    @JvmField var stopFailed = false
    @JvmField var minIntervalMs = 0L
    @JvmField var minDistanceM = 0f
    @JvmField var lastLatitude: Double? = null
    @JvmField var lastLongitude: Double? = null
    @JvmField var lastTimestamp = 0L
    @JvmField var lastFix: LocationData? = null
    @JvmField var lastFixTimestamp = 0L
    /** Uploads in flight, at most one; a newer fix waits in pendingUpload. */
    @JvmField var pendingCount = 0
    @JvmField var pendingUpload: PendingUpload? = null
}

/** A fix that passed the throttle, with its source and age. */
data class LocationResultEvent(
    val source: String?,
    val fixTimeNanos: Long,
    val eventTimeNanos: Long,
    val ageMs: Long?,
    val status: HeadingStatus,
)

/** Gets a session's fixes and its end. */
interface LocationSessionCallback {
    fun onLocation(event: LocationResultEvent, data: LocationData?)

    fun onStopped()
}

/** An app's tracking listener: the session's start and a start that failed. */
interface LocationSessionListener : LocationSessionCallback {
    fun onStarted(requestId: String)

    fun onStartFailed(result: TrackingStartResult)
}

/** Ends a session. */
interface TrackingCancelable {
    fun cancel()
}

enum class SessionPhase { START, COMPLETE }

data class SessionErrorInfo(val code: Int, val reason: String, val stage: String, val source: String)

object SessionErrors {
    @JvmStatic
    fun create(code: Int, reason: String, stage: String, source: String) = SessionErrorInfo(code, reason, stage, source)
}

data class TrackingStartResult(
    val requestId: String,
    val status: CancelReason,
    val error: SessionError?,
    val errorInfo: SessionErrorInfo?,
    val phase: SessionPhase,
)

/** Where finished sessions are reported. */
open class SessionStats {
    open fun record(requestId: String, values: Map<String, Any?>) {
        LocationEventTracker.reportEvent("pns_location_session", mapOf("request_id" to requestId), values)
    }
}

/** The statistics sink of a session that never started. */
class EmptySessionStats : SessionStats()

/** The session manager's statistics sink. */
class ManagerSessionStats : SessionStats()

/** One session's counters, reported when the session ends. */
class LocationStats @JvmOverloads constructor(
    private val requestId: String,
    private val carrier: String,
    private val permissionState: String,
    private val btm: String?,
    private val sink: SessionStats,
    private val clock: () -> Long = ElapsedRealtimeClock(),
) {
    private val startTime = clock()
    private val uploadIds = AtomicLong()
    private val counters = ConcurrentHashMap<String, Long>()
    @JvmField var updateCount = 0L
    @JvmField var postCount = 0L

    @Synchronized
    fun update(change: () -> Unit) = change()

    fun increment(key: String) {
        counters.merge(key, 1L, Long::plus)
    }

    fun nextUploadId(): Long = uploadIds.incrementAndGet()

    fun reportFinish(status: CancelReason?, error: SessionErrorInfo?) {
        sink.record(
            requestId,
            counters + mapOf(
                "carrier" to carrier, "permission_state" to permissionState, "btm" to btm, "status" to status?.name,
                "error" to error, "update_count" to updateCount, "duration" to clock() - startTime,
            ),
        )
    }
}

/** A system registration that later sessions of the same cert join; the owner's fixes reach every member. */
class SharedTrackingSession(@JvmField val owner: TrackingRegistration) {
    @JvmField val members = CopyOnWriteArrayList<TrackingRegistration>()
}

/** Runs after the system registration: a session still active is shared and told it started. */
class TrackingStartTask(
    private val registration: TrackingRegistration,
    private val manager: LocationPolicy,
    private val startedTask: TrackingStartedTask,
) : () -> Unit {
    override fun invoke() {
        if (registration.state == ClientState.ACTIVE) {
            manager.shared.putIfAbsent(registration.cert.certToken(), SharedTrackingSession(registration))
            startedTask.invoke()
        }
    }
}

class TrackingStartedTask(
    private val callback: LocationSessionListener,
    private val registration: TrackingRegistration,
    private val manager: LocationPolicy,
) : () -> Unit {
    override fun invoke() {
        if (manager.trackingRegistrations.contains(registration)) {
            callback.onStarted(registration.requestId)
        }
    }
}

class TrackingFailedCallback(private val callback: LocationSessionListener, private val result: TrackingStartResult) : (String) -> Unit {
    override fun invoke(requestId: String) = callback.onStartFailed(result)
}
