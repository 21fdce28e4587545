/*
 * What an app hands the location client at init: its context, session guard, cache settings,
 * region and consent sources, and the report, H3, network and cert settings that the client and
 * its engine read.
 */
package app.icons

import android.content.Context
import java.util.Locale
import java.util.function.Supplier

class LocationInitParams(
    @JvmField val context: Context,
    /** Guards session-bound inits; null for an app without sessions. */
    @JvmField val serverConfig: LocationValidator? = null,
    @JvmField val cacheConfig: CacheConfig = CacheConfig(),
    @JvmField val extras: Map<String, Any?> = emptyMap(),
    @JvmField val userIdProvider: () -> String? = { null },
    @JvmField val componentSupplier: () -> String? = { null },
    @JvmField val upperLocaleProvider: (() -> String?)? = null,
    @JvmField val regionProvider: (() -> String?)? = null,
    @JvmField val blockedRegions: List<String> = emptyList(),
    @JvmField val allowedDomains: Set<String> = emptySet(),
    @JvmField val inAppPreciseEnabled: Boolean = false,
    @JvmField val inAppPermissionProvider: Supplier<Int>? = null,
    @JvmField val debug: Boolean = false,
    @JvmField val logPrinter: ((Int, String, String?) -> Unit)? = null,
    /** The app's HTTP client and the server it posts to. */
    @JvmField val networkConfig: NetworkConfig = NetworkConfig(),
    /** Auto-report settings; init fills them from the controller's snapshot or the BPEA cert. */
    @JvmField val reportConfig: AutoReportConfig = AutoReportConfig(),
    @JvmField val h3Config: H3Config = H3Config(),
    @JvmField val bpeaConfig: BpeaConfig = BpeaConfig(),
    @JvmField val consentTriggerConfig: ConsentTriggerConfig? = null,
    /** Where a blocked consent controller gets the activity and request for its consent dialog. */
    @JvmField val reportSink: ConsentConfig? = null,
    /** Which location sources may feed an upload. */
    @JvmField val extraConfig: SourceConfig = SourceConfig(),
    /** The cipher of cached and uploaded coordinates. */
    @JvmField val hostConfig: CoordinateEncryptor = CoordinateEncryptor(),
    @JvmField val sensorCallback: SensorCallback? = null,
    @JvmField val cellListener: CellListener? = null,
    /** The user's consent to location data use; without it requests are blocked. */
    @JvmField val consented: Boolean = false,
    /** Posts form bodies instead of JSON. */
    @JvmField val legacyMode: Boolean = false,
    @JvmField val locale: Locale? = null,
    @JvmField val fallbackEnabled: Boolean = false,
    @JvmField val enableLocalReverseGeo: Boolean = false,
    @JvmField val sensorEnabled: Boolean = false,
    /** How long a system last-known location may serve, in milliseconds. */
    @JvmField val systemCacheTimeMillis: Long = 600_000L,
    /** The message of the result that an age-restricted user gets instead of a location. */
    @JvmField val restrictionInfo: String? = null,
    /** How often the device info is reported, in milliseconds. */
    @JvmField val infoUploadInterval: Long = 86_400_000L,
    /** The fuzz type of a coarse fix; 0 gives 1. */
    @JvmField val fuzzMode: Int = 0,
    /** The component that reads the encrypted coordinates. */
    @JvmField val componentConfig: String? = null,
    @JvmField val sideChannelConfig: SideChannelConfig? = SideChannelConfig(),
    /** True while the app must not locate, for example in background. */
    @JvmField val backgroundProvider: (() -> Boolean)? = null,
)

class NetworkConfig(@JvmField val baseUrl: String = "", @JvmField val httpClient: HttpClient = HttpClient.NONE)

/** The app's HTTP client. send posts a JSON body, post a form; both give the reply text or null. */
interface HttpClient {
    fun send(host: String, path: String, query: Map<String, String>?, body: org.json.JSONObject): String?

    fun post(host: String, path: String, query: Map<String, String>?, form: Map<String, String>): String?

    companion object {
        /** The client of an app that hands in none: nothing is sent. */
        @JvmField
        val NONE = object : HttpClient {
            override fun send(host: String, path: String, query: Map<String, String>?, body: org.json.JSONObject): String? = null

            override fun post(host: String, path: String, query: Map<String, String>?, form: Map<String, String>): String? = null
        }
    }
}

class AutoReportConfig(
    @JvmField var enabled: Boolean = false,
    @JvmField var maxReportCount: Int = 0,
    @JvmField var intervalMillis: Long = 0L,
    @JvmField var firstWindowMillis: Long = 0L,
)

class H3Config(@JvmField var enabled: Boolean = false, @JvmField var distance: Int = 1, @JvmField var resolution: Int = 7)

/** The BPEA cert's settings as JSON text, null when the app has none, and the certs of the reports at cold and warm start. */
class BpeaConfig(
    @JvmField val cert: String? = null,
    @JvmField val coldStartCert: com.bytedance.bpea.basics.Cert? = null,
    @JvmField val warmCert: com.bytedance.bpea.basics.Cert? = null,
)

class ConsentTriggerConfig(@JvmField val enabledTriggers: Set<ConsentTrigger> = emptySet())

class ConsentConfig(
    @JvmField val activityProvider: () -> android.app.Activity?,
    @JvmField val cert: com.bytedance.bpea.basics.Cert?,
    @JvmField val requestProvider: () -> ConsentRequest,
)

/** Sources allowed in an upload, narrowed further by the signals that a request allows. */
class SourceConfig(@JvmField val enabledSources: Set<LocationType> = LocationType.values().toSet()) {
    fun isAllowed(source: LocationType, certToken: String?, signals: List<String>?): Boolean =
        source in enabledSources && (signals == null || source.name in signals)
}
