/*
 * Precision levels, coarsest first: a result is masked to the level its request asks for.
 * Only Precise keeps raw coordinates; every level above None needs the server's address.
 */
package app.icons

enum class LocationPrecision {
    None, Country, Province, District, Grid, Precise;

    fun needDecrypt(): Boolean = this == Precise

    fun needServerGeocode(): Boolean = this != None
}
