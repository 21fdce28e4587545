/*
 * Immutable result pairing a last known location with an allowed code and optional telemetry.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData

data class LastLocationResult(
    val location: LocationData,
    val allowed: Int,
    val gpsCacheDecisionTelemetry: CallbackGroup?,
)
