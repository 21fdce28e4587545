/*
 * What one run of the strategy stages works on: the location so far, the request options, the
 * source label, and what the stages add for the upload (cell data, server answer, sensor result).
 * Strategies may replace the location and the options; the signal tells later code how a cached
 * GPS location may be reused.
 */
package app.icons

import com.bytedance.i18n.location.core.network.model.response.DataModel
import java.util.UUID

class LocationContext @JvmOverloads constructor(
    @JvmField var locationData: com.bytedance.i18n.location.api.LocationData? = null,
    @JvmField var options: LocationOptions? = null,
    @JvmField var source: String? = null,
) {
    @JvmField var requestId: String = UUID.randomUUID().toString()
    @JvmField var signal: String? = null
    @JvmField var callbackGroup: CallbackGroup? = null
    @JvmField var cellData: String? = null
    @JvmField var headers: Map<String, String>? = null
    @JvmField var matchRule: MatchRule? = null
    @JvmField var dataModel: DataModel? = null
    @JvmField var sensorResult: HeaderMap? = null

    override fun toString(): String = "LocationContext(location=$locationData, options=$options, source=$source, signal=$signal)"
}
