/*
 * The parts of a heading session: what an app asks for, the registration that the session
 * manager keeps, the listener and the events it gets, and the tasks that tell it of the start.
 */
package app.icons

import com.bytedance.bpea.basics.Cert
import com.bytedance.i18n.location.core.LocationClientImpl
import java.util.concurrent.Executor

enum class NorthReference { MAGNETIC_NORTH, TRUE_NORTH }

enum class HeadingOption { MAGNETIC_NORTH, TRUE_NORTH }

enum class SensorType { SENSOR_HEADING }

/** A heading session request: its cert, where the listener is called (inline when null), and the north it measures from. */
class HeadingRequest @JvmOverloads constructor(
    @JvmField val cert: Cert,
    @JvmField val executor: Executor? = null,
    @JvmField val reference: NorthReference = NorthReference.MAGNETIC_NORTH,
)

class HeadingRegistration(
    @JvmField val requestId: String,
    @JvmField val cert: Cert,
    @JvmField val executor: Executor?,
    @JvmField val northReference: NorthReference,
) {
    @JvmField val lock = Any()
    @Volatile @JvmField var state = ClientState.STARTING
    @JvmField var headingCallback: HeadingSessionListener? = null
    @JvmField var registering = false
    @JvmField var sensorRegistration: LocationHandle? = null
    @JvmField var endStatus: CancelReason? = null
    @JvmField var endError: SessionError? = null
    @JvmField var awaitingLocation = false
    /** The last heading sent, so that a change below one degree is not sent again. */
    @JvmField var lastHeading: Float? = null
}

data class HeadingStatusEvent(val requestId: String, val status: HeadingLocationStatus)

data class HeadingResultEvent(
    val heading: Float,
    val sensorType: SensorType,
    val status: HeadingStatus,
    val option: HeadingOption,
    val timestamp: Long,
)

/** Gets a session's status notices and headings. */
interface HeadingSessionCallback {
    fun dispatch(event: HeadingStatusEvent)

    fun emit(event: HeadingResultEvent)
}

/** An app's heading listener: the session's start and its end with the reason. */
interface HeadingSessionListener : HeadingSessionCallback {
    fun onStarted(requestId: String)

    fun onStopped(requestId: String, status: CancelReason?, error: SessionError?)
}

/** Ends a session. */
interface HeadingCancelable {
    fun cancel()
}

class HeadingStartedTask(private val callback: HeadingSessionListener, private val registration: HeadingRegistration) : () -> Unit {
    override fun invoke() = callback.onStarted(registration.requestId)
}

/** Tells a listener that no session could start: the client is not initialized, or has no session manager. */
class HeadingUnavailableCallback(private val callback: HeadingSessionListener, private val client: LocationClientImpl) : (String) -> Unit {
    override fun invoke(requestId: String) {
        val error = if (client.isStarted.get()) SessionError.UNSUPPORTED else SessionError.NOT_INITIALIZED
        callback.onStopped(requestId, CancelReason.START_FAILED, error)
    }
}

/** Runs a session callback with the id of its request. */
class SessionCallbackTask(private val requestId: String, private val callback: (String) -> Unit) : Runnable {
    override fun run() = callback.invoke(requestId)
}
