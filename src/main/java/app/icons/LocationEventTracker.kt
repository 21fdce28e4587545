/*
 * The library's event reports: each event goes with its parameters to every listener and to the
 * log. btmProvider, when the app sets one, labels the page that a session starts from.
 */
package app.icons

import common.LocationLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Every report reaches the same end point, reportEvent. reportRequest, trackLocationCacheHit,
 * trackLocationPostResult and ProviderTracker.track each set a fixed event name and key set.
 * reportEvent merges the parameters and metrics into one map, logs it once, and hands it to each
 * listener in the order they were added. The listener list is copy-on-write, so a listener added
 * or removed during a delivery does not change the loop that is already running. btmProvider is
 * volatile, so a provider set on one thread is seen by the others.
 */
object LocationEventTracker {
    @JvmField
    val listeners = CopyOnWriteArrayList<(String, Map<String, Any?>) -> Unit>()

    @JvmField
    @Volatile
    var btmProvider: BtmProvider? = null

    @JvmStatic
    fun reportEvent(event: String, params: Map<String, Any?>, metrics: Map<String, Any?>) {
        // When a key is in both maps, the metrics value wins because map plus keeps the right-hand
        // entry. For example, params a=1 plus metrics a=2 gives a=2.
        val all = params + metrics
        LocationLog.d("LocationEvent", "$event $all")
        for (listener in listeners) {
            // Nothing catches a throwing listener, so later listeners miss the event and the
            // exception reaches the caller.
            listener.invoke(event, all)
        }
    }

    @JvmStatic
    fun reportRequest(businessType: String, locationType: String, locationPermissionState: String) {
        reportEvent(
            "pns_location_request",
            mapOf("business_type" to businessType, "location_type" to locationType, "location_permission_state" to locationPermissionState),
            emptyMap(),
        )
    }

    @JvmStatic
    fun trackLocationCacheHit(
        locationEventTimeSeconds: Long,
        businessType: String,
        locationType: String,
        policy: String,
        locationPermissionState: String,
        errCode: Int,
        result: String,
        isCache: Boolean,
        errMsg: String?,
    ) {
        // Duration is the locationEventTimeSeconds argument as given, not a computed difference.
        reportEvent(
            "pns_location_result",
            mapOf(
                "business_type" to businessType, "location_type" to locationType, "policy" to policy,
                "location_permission_state" to locationPermissionState, "err_code" to errCode, "result" to result,
                "is_cache" to isCache, "err_msg" to errMsg,
            ),
            mapOf("duration" to locationEventTimeSeconds),
        )
    }

    @JvmStatic
    fun trackLocationPostResult(
        businessType: String,
        locationType: String,
        policy: String,
        locationPermissionState: String,
        requestId: String,
        resultCode: String?,
        startMs: Long,
        endMs: Long,
        statusCode: Int,
        errorMessage: String?,
    ) {
        // Duration is endMs minus startMs. For example, 1000 and 1250 give 250, and an end before
        // the start gives a negative value.
        reportEvent(
            "pns_location_post_result",
            mapOf(
                "business_type" to businessType, "location_type" to locationType, "policy" to policy,
                "location_permission_state" to locationPermissionState, "request_id" to requestId,
                "result_code" to resultCode, "status_code" to statusCode, "error_msg" to errorMessage,
            ),
            mapOf("duration" to endMs - startMs),
        )
    }
}

/** Gives the label of the page the app shows. */
fun interface BtmProvider {
    fun getBtm(): String?
}

/** Reports that a location goes to the server. */
object ProviderTracker {
    @JvmStatic
    fun track(businessType: String, locationType: String, policy: String, locationPermissionState: String) {
        LocationEventTracker.reportEvent(
            "pns_location_post",
            mapOf("business_type" to businessType, "location_type" to locationType, "policy" to policy, "location_permission_state" to locationPermissionState),
            emptyMap(),
        )
    }
}
