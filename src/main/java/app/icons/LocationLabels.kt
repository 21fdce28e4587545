/*
 * The monitor's labels of the permission levels, indexed by level.
 */
package app.icons

object LocationLabels {
    @JvmField val inAppLabels = listOf("not_precise", "precise")
    @JvmField val systemLabels = listOf("none", "coarse", "precise")
}
