/*
 * The session manager's locator: it runs a tracking fix through the before_loc strategies with
 * the options of the session's cert and gives the fix, the context and its source, or the error.
 */
package app.icons

import com.bytedance.bpea.basics.Cert
import com.bytedance.i18n.location.api.LocationData

class TrackingLocator(private val pipeline: LocationUploadPipeline) : (LocationData, Cert) -> LocationOutcome<LocationFixResult> {
    override fun invoke(data: LocationData, cert: Cert): LocationOutcome<LocationFixResult> {
        val result = pipeline.runBeforeLocation(LocationContext(data, pipeline.requestBuilder.invoke(cert), data.provider))
        if (result !is ResultSuccess<*>) return LocationError(result)
        val context = result.value as LocationContext
        return LocationSuccess(LocationFixResult(context.locationData ?: data, context, context.source))
    }
}

/** A locator's answer: LocationSuccess with the value, or LocationError. */
sealed class LocationOutcome<T>

class LocationSuccess<T>(@JvmField val value: T) : LocationOutcome<T>()

class LocationError<T>(@JvmField val error: TypedHolder<*>) : LocationOutcome<T>()

class LocationFixResult(@JvmField val data: LocationData, @JvmField val request: LocationContext, @JvmField val source: String?)
