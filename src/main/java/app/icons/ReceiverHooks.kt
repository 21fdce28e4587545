/*
 * The accounting around the status receiver: which broadcast actions it expects, connectivity
 * changes, and the holds and wake times of broadcasts that pending intents deliver.
 */
package app.icons

import android.content.BroadcastReceiver
import android.content.Intent
import common.LocationLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object ActivityTracker {
    /** Turns off the check of unexpected broadcast actions. */
    @JvmField @Volatile var disabled = false
}

object ReceiverAllowList {
    @JvmField val allowList = arrayListOf("android.location.MODE_CHANGED", "android.location.PROVIDERS_CHANGED")

    @JvmStatic
    fun shouldReport(callbackName: String): Boolean = !ActivityTracker.disabled
}

object ReceiverMonitor {
    @JvmField val unexpected = AtomicInteger()

    @JvmStatic
    fun report() {
        LocationLog.w("AppStatus", "unexpected broadcast #${unexpected.incrementAndGet()}", null)
    }
}

object NetworkChangeTracker {
    @JvmField @Volatile var lastChange = 0L

    @JvmStatic
    fun recordChange() {
        lastChange = System.currentTimeMillis()
    }
}

enum class HoldSource { ALARM }

/** The holds taken while a broadcast that a tagged pending intent delivered is handled. */
object PendingIntentFlag {
    @JvmField val holds = ConcurrentHashMap<String, Int>()

    @JvmStatic
    fun enter(source: HoldSource, tag: String) {
        holds.merge("$source:$tag", 1, Int::plus)
    }

    @JvmStatic
    fun exit(source: HoldSource, tag: String) {
        holds.computeIfPresent("$source:$tag") { _, count -> if (count > 1) count - 1 else null }
    }
}

object PendingIntentRegistry {
    /** The extra that marks an intent that an alarm's pending intent delivers. */
    const val EXTRA_TAG = "pending_intent_tag"

    @JvmField @Volatile var tracking = false

    @JvmStatic
    fun tagFor(intent: Intent?, receiver: BroadcastReceiver): String? = intent?.getStringExtra(EXTRA_TAG)

    @JvmStatic
    fun shouldTrack(): Boolean = tracking

    @JvmStatic
    fun postWakeEvent(receiver: BroadcastReceiver, intent: Intent?, startTime: Long, endTime: Long) {
        LocationLog.d("AppStatus", "${intent?.action} handled in ${endTime - startTime}ms")
    }
}
