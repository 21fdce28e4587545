/*
 * The cache's write executor and the report of its writes, and the session starter of the
 * permission and status checks.
 */
package app.icons

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Makes the single thread that cache writes run on, in order. */
class ExecutorFactory : () -> Executor {
    override fun invoke(): Executor = Executors.newSingleThreadExecutor()
}

/** Reports how a cache write ended. */
class CachePersistReportTask(
    private val cacheType: String,
    private val result: String,
    private val reason: String?,
    private val enabled: Boolean,
    private val dropDelayMs: Long,
    private val persistMs: Long,
) : Runnable {
    override fun run() = SdkMonitor.reportCachePersistStatus(cacheType, result, reason, enabled, dropDelayMs, persistMs)
}

/** Starts the upload that a permission or status check asks for. */
interface LocationSessionStarter {
    fun start(options: LocationOptions?)
}

/** With location permission, requests a fresh location, which the dispatcher uploads with the server's answer. */
class LocationSessionState(private val engine: LocationEngine) : LocationSessionStarter {
    override fun start(options: LocationOptions?) {
        if (engine.locationStatus == 0) return
        engine.client.getCurrentLocation(Consumer {}, options ?: LocationOptions(scene = "permission_check"))
    }
}
