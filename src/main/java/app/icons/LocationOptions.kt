/*
 * Options of one location request: the cert data it runs under, how old a cached location may be
 * (-1 and -2 skip the live request), the scene it is reported under, the precision its result is
 * masked to and the policy label of its cache reports.
 */
package app.icons

class LocationOptions @JvmOverloads constructor(
    @JvmField var bpeaData: BpeaData? = null,
    @JvmField var cacheTimeMs: Long = 0L,
    @JvmField var maxAge: Long = 0L,
    @JvmField var scene: String = "",
    @JvmField var accuracyLevel: LocationPrecision = LocationPrecision.Precise,
    @JvmField var cachePolicy: String = "GPS_cache",
) {
    @JvmField
    var allowedSignals: List<String>? = null
    @JvmField
    var sourceTag: String? = null

    override fun toString(): String = "LocationOptions(scene=$scene, cacheTimeMs=$cacheTimeMs, accuracy=$accuracyLevel)"
}
