/*
 * The JSON bodies that the engine posts to its server: the request context, the info report, and
 * the submit of a location with its cell data, match rule and headers.
 */
package app.icons

import android.content.Context
import org.json.JSONObject
import java.util.Locale

/**
 * Serialized as the nested "context" object of both the info report and the submit, under the keys
 * package, locale and fallback.
 */
class RequestContext(@JvmField val packageName: String, @JvmField val locale: String, @JvmField val fallbackEnabled: Boolean) {
    fun toJsonObject(): JSONObject = JSONObject().put("package", packageName).put("locale", locale).put("fallback", fallbackEnabled)
}

/**
 * The package name comes from the Android Context, and the locale becomes a BCP 47 tag through
 * toLanguageTag, so Locale("en", "US") is sent as "en-US".
 */
object NetworkRequestFactory {
    @JvmStatic
    fun create(context: Context, locale: Locale, fallbackEnabled: Boolean) =
        RequestContext(context.packageName, locale.toLanguageTag(), fallbackEnabled)
}

/**
 * With org.json, putting a null value removes the key, so a null clientCell leaves "client_cell"
 * out of the body rather than sending JSON null.
 */
class InfoRequestBody(private val context: RequestContext, private val clientCell: String?, private val timestamp: Long) {
    fun toJsonObject(): JSONObject =
        JSONObject().put("context", context.toJsonObject()).put("client_cell", clientCell).put("timestamp", timestamp)
}

/**
 * The snake_case property names are the JSON keys that toJsonObject writes, which is why the
 * naming warning is suppressed.
 */
@Suppress("ConstructorParameterNaming")
class SubmitLocation(
    val accuracy: Double,
    val country_name: String,
    val admin_area: String,
    val city_name: String,
    val area_name: String,
    val coordinate_system: String?,
    val fuzz_type: Int,
    val need_real_time_cache_check: Int,
    val cache_ttl: Int,
    val lat: String?,
    val lon: String?,
    val lat_no_obfus: Double,
    val lon_no_obfus: Double,
    val provider: String?,
    val client_timestamp: Long,
) {
    /**
     * The nullable coordinate_system, lat, lon and provider are omitted from the object when null,
     * while the numeric fields are always written.
     */
    fun toJsonObject(): JSONObject = JSONObject()
        .put("accuracy", accuracy).put("country_name", country_name).put("admin_area", admin_area).put("city_name", city_name)
        .put("area_name", area_name).put("coordinate_system", coordinate_system).put("fuzz_type", fuzz_type)
        .put("need_real_time_cache_check", need_real_time_cache_check).put("cache_ttl", cache_ttl).put("lat", lat).put("lon", lon)
        .put("lat_no_obfus", lat_no_obfus).put("lon_no_obfus", lon_no_obfus).put("provider", provider).put("client_timestamp", client_timestamp)
}

/**
 * Its int is sent unchanged as "is_system_cache" inside the submit body.
 */
class CacheTypeFlag(@JvmField val flag: Int)

/**
 * A null cellData drops the "cell" key, so the server then receives only the location and the
 * flag.
 */
class SubmitBody(private val location: SubmitLocation, private val cellData: String?, private val cacheTypeFlag: CacheTypeFlag) {
    fun toJsonObject(): JSONObject =
        JSONObject().put("location", location.toJsonObject()).put("cell", cellData).put("is_system_cache", cacheTypeFlag.flag)
}

class SubmitRequest(
    private val locations: SubmitBody,
    private val context: RequestContext,
    private val sourceTag: String,
    private val timestamp: Long,
    private val matchRule: MatchRule?,
    private val headers: Map<String, String>?,
    private val requestId: String,
) {
    /**
     * The "locations" key holds one SubmitBody object, not an array. A null matchRule or headers
     * omits its key, and the headers map becomes an object with one string field per header.
     */
    fun toJsonObject(): JSONObject = JSONObject()
        .put("locations", locations.toJsonObject()).put("context", context.toJsonObject()).put("source_tag", sourceTag)
        .put("timestamp", timestamp).put("match_rule", matchRule?.toJson()).put("headers", headers?.let { JSONObject(it) })
        .put("request_id", requestId)
}

/** The areas that the server's last answer matched, kept for the next submit. */
class MatchRule(
    @JvmField val countryId: Long,
    @JvmField val adminId: Long,
    @JvmField val cityId: Long,
    @JvmField val wifiRule: String,
) {
    /**
     * The three ids go out as JSON numbers and the wifi rule as a string.
     */
    fun toJson(): JSONObject =
        JSONObject().put("country_id", countryId).put("admin_id", adminId).put("city_id", cityId).put("wifi_rule", wifiRule)
}
