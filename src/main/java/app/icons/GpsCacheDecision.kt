/*
 * The decision whether a request may reuse a cached GPS location: the modes and signals of a
 * decision, the voter's result, the fallback record, and the trigger monitor that matches a
 * request's scene to a rule and records how the decision ended.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData
import common.LocationLog
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

enum class GpsDecisionMode {
    REUSE_GPS, REFRESH_GPS, BUSINESS_DECIDE;

    val signalValue: String get() = name.lowercase(Locale.ROOT)
}

enum class SignalKind {
    HAR_BYCAR, HAR_WALKING_TIMEOUT, HAR_STATIC_NETWORK_STABLE, HAR_CONSECUTIVE_BY_CAR, HAR_CONSECUTIVE_WALKING_STRONG,
    HAR_CONSECUTIVE_WALKING_WEAK, HAR_RECENT_STATIC, HAR_FOLLOWUP_PENDING, NETWORK_ENVIRONMENT_CHANGED, FRESH_GPS_AGE_SHORT,
    INSUFFICIENT_SIGNAL;

    val signalValue: String get() = name.lowercase(Locale.ROOT)
}

enum class DecisionAction { MOVE, STAY, ABSTAIN }

enum class DecisionStrength { WEAK, STRONG }

enum class SceneType { BUSINESS, AUTO }

/** One voter's answer: where it came from, its decision string and its raw signal. */
class GpsCacheDecisionVoterResult(@JvmField val source: String?, @JvmField val decision: String, @JvmField val signal: String?)

data class DecisionResult(
    val source: String?,
    val action: DecisionAction,
    val strength: DecisionStrength,
    val signalKind: SignalKind?,
    val signal: String?,
)

data class FallbackRecord(val reason: String?)

data class FallbackMeta(val values: Map<String, String>)

data class FallbackDecision(
    val mode: GpsDecisionMode,
    val signalKind: SignalKind,
    val reason: String,
    val startTime: Long,
    val endTime: Long,
    val votes: String,
    val harVote: String,
    val networkVote: String,
    val freshGpsVote: String,
    val harSignal: String,
    val networkSignal: String,
    val freshGpsSignal: String,
    val record: FallbackRecord?,
    val meta: FallbackMeta?,
    val signal: String,
    val scene: String,
    val extra: String,
    val trace: String,
)

/** A rule that gives the requests of a scene a decision mode. */
class TriggerRule(@JvmField val scene: String, @JvmField val signal: GpsDecisionMode)

/** The trigger that a request matched; joined requests share whether it fired. */
class CallbackGroup(@JvmField val rule: TriggerRule?) {
    @JvmField @Volatile var triggered = false
}

class TriggerMonitor {
    class Settings(@JvmField @Volatile var reuseEnabled: Boolean = false)

    @JvmField val settings = Settings()
    @JvmField val rules = CopyOnWriteArrayList<TriggerRule>()

    fun findTrigger(options: LocationOptions): CallbackGroup? = rules.firstOrNull { it.scene == options.scene }?.let { CallbackGroup(it) }

    /** A request of a matched rule that got a location fires its trigger. */
    fun record(group: CallbackGroup?, location: LocationData, durationMs: Long) {
        if (group == null) return
        group.triggered = location.isSuccess()
        LocationLog.d("TriggerMonitor", "rule=${group.rule?.scene} triggered=${group.triggered} in ${durationMs}ms")
    }
}
