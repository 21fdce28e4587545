/*
 * The client's periodic check of its continuous sessions: each run lets the session manager stop
 * the sessions that may no longer run, and comes back after a minute while sessions remain. A new
 * session moves the next run forward.
 */
package app.icons

import com.bytedance.i18n.location.core.LocationClientImpl
import common.BpeaHandlerHolder
import common.PlatformHooks

class LocationSessionImpl(private val client: LocationClientImpl, private val policy: LocationPolicy) : Runnable {
    override fun run() {
        if (client.sessionManager !== policy) return
        policy.proceed()
        if (policy.headingRegistrations.isNotEmpty() || policy.trackingRegistrations.isNotEmpty()) {
            PlatformHooks.postDelayed(CHECK_INTERVAL_MS, BpeaHandlerHolder.handler, this)
        }
    }

    companion object {
        const val CHECK_INTERVAL_MS = 60_000L
    }
}
