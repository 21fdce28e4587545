/*
 * Runs one strategy on a context, for the session guard to run under the session.
 */
package app.icons

class StrategyRunner(private val strategy: LocationStrategy, private val context: LocationContext) : () -> StrategyResult {
    override fun invoke(): StrategyResult = strategy.execute(context)
}
