/*
 * The client's posted steps and small parts: the consent request, the three foreground steps,
 * the cert settings parser, init timings, observers and the instrumentation hook.
 */
package common

import app.icons.AtomicBooleanHolder
import app.icons.BaseBridge
import app.icons.CertConfig
import app.icons.ConsentTrigger
import app.icons.LocationInitParams
import app.icons.PreciseConsentSessionListener
import app.icons.RegisterReceiverTask
import com.bytedance.i18n.location.core.LocationClientImpl
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject
import permissions.LocationPermissions

/** Asks the consent controller for in-app precise consent, unless the client was reset or re-inited since. */
class ConsentRequestTask(
    private val client: LocationClientImpl,
    private val params: LocationInitParams,
    private val consent: BaseBridge,
    private val trigger: ConsentTrigger,
    private val downgradeActive: Boolean,
) : Runnable {
    override fun run() {
        if (client.initParams !== params || client.consentController !== consent) return
        val pending = AtomicBooleanHolder()
        pending.flag.set(true)
        consent.requestPreciseConsent(trigger, downgradeActive, PreciseConsentSessionListener(trigger, AtomicBoolean(false), pending))
    }
}

/** Registers the status receiver again and runs its device info check. */
class ForegroundRefreshTask(private val client: LocationClientImpl, private val params: LocationInitParams) : Runnable {
    override fun run() {
        val tracker = client.appStatusReceiver ?: return
        if (client.initParams !== params) return
        PlatformHooks.post(MainHandlerHolder.handler, RegisterReceiverTask(tracker, params.context))
        PlatformHooks.post(MainHandlerHolder.handler, tracker.cancelTask)
    }
}

/** Drops the cached locations when the app lost its location permission, and checks the upload status. */
class ForegroundPermissionCheckTask(private val client: LocationClientImpl) : Runnable {
    override fun run() {
        val manager = client.locationManager ?: return
        if (!LocationPermissions.hasCoarseLocation(manager.context)) {
            manager.locationCache.clearCache()
            manager.reset()
        }
        manager.checkPermissionAndUploadStatus(0L, "app_foreground")
    }
}

/** Asks for in-app precise consent on foreground when the trigger config enables it. */
class ForegroundConsentTask(
    private val client: LocationClientImpl,
    private val params: LocationInitParams,
    private val downgradeRequired: Boolean,
) : Runnable {
    override fun run() {
        if (params.consentTriggerConfig?.enabledTriggers?.contains(ConsentTrigger.APP_FOREGROUND) == true) {
            client.triggerInAppPreciseConsentAsync(ConsentTrigger.APP_FOREGROUND, downgradeRequired)
        }
    }
}

object CertConfigParser {
    /** The settings of a BPEA cert's JSON text for the scene; null when the text is no JSON object. */
    @JvmStatic
    fun parse(text: String, scene: String): CertConfig? = try {
        CertConfig(JSONObject(text), scene)
    } catch (e: JSONException) {
        LocationLog.w("CertConfigParser", "invalid cert config", e)
        null
    }
}

/**
 * The timings of one init, from the extras that the app hands in: its cold start, the load task's
 * start and the settings time, each falling back to the init's start.
 */
class LoadTiming(startTs: Long, endTs: Long, extras: Map<String, Any?>) {
    val loadType: String = extras["load_type"] as? String ?: "cold_start"
    val coldStartTime: Long = extras["cold_start_time"] as? Long ?: 0L
    val loadStartTime: Long = extras["location_task_load_start_time"] as? Long ?: startTs
    val settingsTime: Long = extras["settings_time"] as? Long ?: startTs
    val coldStartToLoadStart: Long = if (coldStartTime > 0L) loadStartTime - coldStartTime else 0L
    val loadStartToSettings: Long = settingsTime - loadStartTime
    val settingsToLoad: Long = startTs - settingsTime
    val loadToResult: Long = endTs - startTs
    val loadStartToResult: Long = endTs - loadStartTime
    val loadInfo: String = extras["load_info"] as? String ?: loadType
}

/** Told of every new location. */
fun interface LocationObserver {
    fun onLocationUpdated()
}

/** The app's hook that registers its own components and listeners after init. */
interface Instrumentation {
    fun registerComponents()

    fun registerListeners()
}

object InstrumentationRegistry {
    @JvmField
    @Volatile
    var provider: Lazy<Instrumentation?> = lazyOf(null)
}

/** Marks a method that answers on the calling thread. */
@Retention(AnnotationRetention.SOURCE)
annotation class SyncCall

typealias RequestRegistry = java.util.concurrent.ConcurrentHashMap<String, Any>
