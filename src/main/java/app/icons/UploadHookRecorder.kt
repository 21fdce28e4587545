/*
 * The skip predicate of a stage that runs every strategy; it records the names of the strategies
 * it was asked about, in order.
 */
package app.icons

class UploadHookRecorder : (LocationStrategy) -> Boolean {
    @JvmField
    val names = ArrayList<String>()

    override fun invoke(strategy: LocationStrategy): Boolean {
        names.add(strategy.name())
        return false
    }
}
