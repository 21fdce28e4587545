/*
 * Sends location data to a server in one of two ways: as a transformed form field when
 * config.legacyMode is set, or otherwise as a JSON body. postLocationInfo sends a one-way info
 * report. submitLocation builds a SubmitRequest from a LocationContext and returns the parsed
 * ResponseModel. Both the allowCheck gate and isLocationCacheValid are checked before a submit and
 * again before each send attempt, so a submit can be abandoned mid-retry. parseResponse normalises
 * replies, reports their status to SdkMonitor and records an event when a submit gets error 2001.
 * The server policy is captured once at construction, and every validity check compares against
 * that snapshot.
 */
package app.icons

import common.PlatformHooks
import common.LocationLog

import com.bytedance.i18n.location.core.network.model.response.ResponseModel
import com.bytedance.pumbaa.utility.method_id.MethodIDManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

class NetworkClient(
    private val config: LocationInitParams,
) {
    /**
     * Double slashes collapse and the leading slash is stripped, so a value such as "/a/b/"
     * becomes the relative "a/b/" that httpClient receives.
     */
    private val submitPath = ("/tiktok" + "/location/submit-v2/").replace("//", "/").trimStart('/')
    private val infoPath = ("/tiktok" + "/location/info/").replace("//", "/").trimStart('/')
    /**
     * A null policy makes isLocationCacheValid always true, which disables the 2001 event
     * recording in parseResponse.
     */
    private val policy = config.serverConfig?.current

    fun postLocationInfo(clientCellJson: String?) {
        // pop is called only when push returned true, keeping the MethodIDManager stack balanced.
        val sid = MethodIDManager.push(202536)
        LocationLog.i(TAG, "info")
        val context = NetworkRequestFactory.create(
            config.context,
            config.locale ?: Locale.getDefault(),
            config.fallbackEnabled,
        )
        val body = InfoRequestBody(
            context = context,
            clientCell = clientCellJson,
            timestamp = System.currentTimeMillis() / 1000
        )
        val queryArray = mapOf("sdk_version" to "3.4.0-alpha.3-perm")
        // The info report has no caller gate, so both branches pass an allowCheck that always
        // returns true.
        if (config.legacyMode) {
            val form = mutableMapOf<String, String>()
            // The field is added only when transform returns non-null; otherwise the form is sent
            // empty.
            StringCodec.encode(10, PlatformHooks.jsonToString(body.toJsonObject()))?.let {
                form[KEY_LOC_INFO] = it
            }
            postQuery(
                config.networkConfig.baseUrl,
                infoPath,
                queryArray,
                form,
                { true },
            )
            if (sid) MethodIDManager.pop()
        } else {
            postJson(
                config.networkConfig.baseUrl,
                infoPath,
                body.toJsonObject(),
                queryArray,
                { true },
            )
            if (sid) MethodIDManager.pop()
        }
    }

    fun submitLocation(
        request: LocationContext,
        allowCheck: () -> Boolean,
    ): ResponseModel? {
        // Both gates return null before any logging or request building, so a blocked submit
        // leaves no trace.
        if (!allowCheck()) return null
        if (!isLocationCacheValid()) return null
        LocationLog.i(TAG, "submitV2")
        val data = request.locationData ?: return null
        val context = config.context
        val locale = config.locale ?: Locale.getDefault()
        val sourceTag = request.options?.sourceTag
        val submitId = request.requestId
        val headers = request.headers
        val cellData = request.cellData ?: LocationServiceHolder.h3Cells(config.h3Config, data)
        val matchRule = request.matchRule
        val fallbackEnabled = config.fallbackEnabled

        // Reverse-geocoded names default to empty strings. area_name prefers data.areaName, then
        // the district. For example, fuzzType 0 gives need_real_time_cache_check 1 and cache_ttl
        // 2, fuzzType 2 gives 0 and 1, and any other value gives 1 and 1.
        val location = SubmitLocation(
            accuracy = data.accuracy,
            country_name = data.reversedGeo?.countryName ?: "",
            admin_area = data.reversedGeo?.adminArea ?: "",
            city_name = data.reversedGeo?.cityName ?: "",
            area_name = data.areaName ?: data.reversedGeo?.districtName ?: "",
            coordinate_system = data.coordinateSystem,
            fuzz_type = data.fuzzType,
            need_real_time_cache_check = if (data.fuzzType == 2) 0 else 1,
            cache_ttl = if (data.fuzzType == 0) 2 else 1,
            lat = data.encryptedLatitude,
            lon = data.encryptedLongitude,
            lat_no_obfus = data.latitude,
            lon_no_obfus = data.longitude,
            provider = data.locateType,
            client_timestamp = data.timestamp
        )
        // Only cacheType 2 sets the flag to 1; every other value sends 0.
        val cacheTypeFlag = CacheTypeFlag(if (data.cacheType == 2) 1 else 0)
        val submitBody = SubmitBody(location, cellData, cacheTypeFlag)
        val requestContext = NetworkRequestFactory.create(context, locale, fallbackEnabled)

        val body = SubmitRequest(
            locations = submitBody,
            context = requestContext,
            sourceTag = sourceTag ?: if (data.provider == "mock") {
                "mock"
            } else {
                "from_client"
            },
            timestamp = System.currentTimeMillis(),
            matchRule = matchRule,
            headers = headers,
            requestId = submitId,
        )
        val queryArray = mapOf(
            "sdk_version" to "3.4.0-alpha.3-perm",
            "enable_cache_ttl" to config.cacheConfig.ttl.toString(),
        )

        // The legacy submit uses the form key "locinfo", unlike the info report's "loc_info". It
        // passes retry 0 and cost 0, so the monitor records no timing for this path.
        if (config.legacyMode) {
            val form = mutableMapOf<String, String>()
            StringCodec.encode(10, PlatformHooks.jsonToString(body.toJsonObject()))?.let {
                form[KEY_LOCINFO] = it
            }
            val response = postQuery(
                config.networkConfig.baseUrl,
                submitPath,
                queryArray,
                form,
                allowCheck,
            )
            return parseResponse(0, response, 0, submitPath)
        } else {
            return postJson(
                config.networkConfig.baseUrl,
                submitPath,
                body.toJsonObject(),
                queryArray,
                allowCheck,
            )
        }
    }

    /**
     * Makes up to three attempts, with no delay between them. Each attempt rechecks the gates, and
     * a gate failure returns null without a status report. A thrown send is logged, reported with
     * its exception class name and treated like a null response. The first non-null response is
     * parsed, with cost measured from the first attempt. After three null responses, retry is 3
     * and the status is reported with code -10000.
     */
    private fun postJson(
        host: String,
        path: String,
        body: JSONObject,
        query: Map<String, String>?,
        allowCheck: () -> Boolean,
    ): ResponseModel? {
        val startTime = System.currentTimeMillis()
        var retry = 0
        LocationLog.d(TAG, "postJson: $host $path", null)
        while (true) {
            if (!allowCheck()) {
                return null
            }
            if (path == submitPath && !isLocationCacheValid()) {
                return null
            }
            LocationLog.d(TAG, "postJson: $body", null)
            LocationLog.i(TAG, "postJson retry $retry times")
            val response = try {
                LocationLog.i(TAG, "NetworkRequest postJson ${config.networkConfig.httpClient} $host $path")
                LocationLog.d(TAG, "NetworkRequest postJson body=$body queries=$query", null)
                config.networkConfig.httpClient.send(host, path, query, body)
            } catch (e: Throwable) {
                LocationLog.e(TAG, "postJson: exception: ${e.javaClass.simpleName}", e)
                SdkMonitor.reportNetworkException(path, e.javaClass.simpleName)
                null
            }
            LocationLog.d(TAG, "NetworkRequest response: $response", null)
            if (response != null) {
                val costTime = System.currentTimeMillis() - startTime
                return parseResponse(retry, response, costTime, path)
            }
            val next = retry + 1
            retry = next
            if (next < 3) {
                continue
            }
            break
        }
        SdkMonitor.reportNetworkStatus(retry, System.currentTimeMillis() - startTime, -10000, path, "Reached max retry times")
        return null
    }

    private fun postQuery(
        host: String,
        path: String,
        query: Map<String, String>?,
        form: MutableMap<String, String>,
        allowCheck: () -> Boolean,
    ): String? {
        val startTime = System.currentTimeMillis()
        try {
            LocationLog.i(TAG, "NetworkRequest post Path:$path")
            // The consent check exists only on this legacy path and runs before the caller gate.
            if (!config.consented) return null
            if (!allowCheck()) return null
            if (path == submitPath && !isLocationCacheValid()) return null
            val resp = config.networkConfig.httpClient.post(host, path, query, form)
            LocationLog.d(TAG, "NetworkRequest response: $resp", null)
            return resp
        } catch (th: Throwable) {
            LocationLog.e(TAG, "post exception:", th)
        }
        return null
    }

    /**
     * A null response returns null with no monitor report.
     */
    private fun parseResponse(
        retryTimes: Int,
        response: String?,
        costTime: Long,
        path: String,
    ): ResponseModel? {
        if (response == null) return null
        // Either err_code or err_no must be present; if both are, they must match. For example,
        // {"err_code":0,"err_no":0} yields 0, while {"err_code":0,"err_no":1}, a missing code or
        // malformed JSON makes require or the parser throw. That failure becomes the fallback
        // model with code -9999.
        val model = runCatching {
            val json = JSONObject(response)
            val businessCode = BusinessCodeParser.parseBusinessCode("err_code", json)
            val errNo = BusinessCodeParser.parseBusinessCode("err_no", json)
            require(businessCode != null || errNo != null)
            require(businessCode == null || errNo == null || businessCode == errNo)
            val errCode = businessCode ?: requireNotNull(errNo)
            ResponseModel(json.optString("data", ""), json.optString("err_msg", ""), errCode)
        }.getOrNull() ?: ResponseModel("", "Response deserialize failed", -9999)

        // Records an event only for submits, and only when a policy snapshot exists. Its label
        // gets a process-wide sequence number, such as "submit_u18_1" for the first one.
        if (path == submitPath && model.errCode == 2001) {
            policy?.let { currentPolicy ->
                config.serverConfig?.recordEvent(
                    currentPolicy,
                    "submit_2001",
                    buildString {
                        append("submit_u18_")
                        append(submitCounter.incrementAndGet())
                    },
                )
            }
        }
        // Every parsed reply is reported, including the -9999 fallback.
        SdkMonitor.reportNetworkStatus(retryTimes, costTime, model.errCode, path, model.describeErrorCode())
        return model
    }

    /**
     * With no policy snapshot the cache counts as valid, but a snapshot with no server config
     * counts as invalid. Otherwise the store must accept the snapshot and componentSupplier() must
     * still return its id.
     */
    fun isLocationCacheValid(): Boolean {
        val currentPolicy = policy ?: return true
        val store = config.serverConfig ?: return false
        if (!store.isActive(currentPolicy)) {
            return false
        }
        if (config.componentSupplier() != currentPolicy.id) {
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "NetworkManager"
        private const val KEY_LOCINFO = "locinfo"
        private const val KEY_LOC_INFO = "loc_info"

        /**
         * Kept in the companion and atomic, so concurrent clients never reuse a label number.
         */
        private val submitCounter = AtomicLong()
    }
}
