/*
 * Small parts of the engine that its Java classes name: result holders of guarded calls, the
 * dispatcher's consumer entries and list helpers, posted tasks, and the masking step of uploads.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.LocationClientImpl
import common.LocationLog

/** The failure that a guarded call ended with, held where its value would be. */
class ResultFailure(@JvmField val exception: Throwable)

/** Helpers of a guarded call's outcome: the value itself, or a ResultFailure. */
object ResultCompat {
    @JvmStatic
    fun of(value: Any?): Any? = value

    @JvmStatic
    fun exceptionOrNull(value: Any?): Throwable? = (value as? ResultFailure)?.exception
}

/** An event that a registered callback gets, with its parameters. */
class CallbackEvent(@JvmField val name: String, @JvmField val params: Map<String, String>)

/** Masks a location to the precision of its request before the upload pipeline hands it on. */
class LocationErrorHandler(private val manager: LocationEngine) : (LocationOptions, LocationData) -> LocationData {
    override fun invoke(options: LocationOptions, data: LocationData): LocationData = manager.maskLocation(data, options)
}

/** Reports whether Google Play services is available. */
class StatusPayload(private val available: Boolean) : Runnable {
    override fun run() = SdkMonitor.reportStrategyStatus(if (available) 1 else 0, 0L, "gms_available")
}

/** A consumer waiting in the dispatcher: its options, start time and trigger group. */
class ConsumerEntry(@JvmField val options: LocationOptions, @JvmField val startTime: Long, @JvmField val callbackGroup: CallbackGroup?)

object MapUtils {
    @JvmStatic
    fun <K, V> toList(map: Map<K, V>): List<Pair<K, V>> = map.toList()
}

object ListUtils {
    @JvmStatic
    fun <T> first(list: List<T>): T = list.first()
}

/** The upload gate of a one-shot request: the dispatcher has already decided, so it always allows. */
class UploadRequestBody : () -> Boolean {
    override fun invoke(): Boolean = true
}

/** Runs a delayed action. */
class DelayedAction(private val action: () -> Any?) : Runnable {
    override fun run() {
        action()
    }
}

/** Resets the client when the session it was bound to is still its current one, with that session's error. */
class PolicyInvalidationTask(private val client: LocationClientImpl, private val anchor: SessionInfo, private val generation: Long) : Runnable {
    override fun run() {
        if (client.currentCert !== anchor) return
        LocationLog.w("LocationClient", "session ${anchor.id} invalidated, deInit", null)
        client.resetState(false, generation, fallbackLocation = LocationDataResolver.findLocationDataOrEmpty(client.currentToken))
    }
}
