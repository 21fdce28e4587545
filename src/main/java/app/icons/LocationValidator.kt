/*
 * The host app's session guard. It holds the current session; a session is active while it is the
 * current one and its status is ACTIVE. Work bound to a session runs only while it is active, and
 * the listeners hear of every change of the current session.
 */
package app.icons

import common.LocationLog
import java.util.concurrent.CopyOnWriteArrayList

class LocationValidator @JvmOverloads constructor(current: SessionInfo? = null) {
    @Volatile
    @JvmField
    var current: SessionInfo? = current

    @JvmField
    val listeners = CopyOnWriteArrayList<(SessionInfo) -> Unit>()

    fun isActive(session: SessionInfo?): Boolean =
        session != null && session === current && session.status == ActivationStatus.ACTIVE

    /** Makes the session current, or updates the status of the current one, and tells the listeners. */
    fun update(session: SessionInfo) {
        current = session
        for (listener in listeners) {
            listener.invoke(session)
        }
    }

    /** The block's result while the session is active, else null without running it. */
    fun runIfActive(session: SessionInfo, block: () -> Any?): Any? = if (isActive(session)) block() else null

    fun checkAsync(session: SessionInfo, block: () -> Unit) {
        runIfActive(session, block)
    }

    fun recordEvent(session: SessionInfo, event: String, label: String) {
        LocationLog.i("SessionGuard", "$event $label session=${session.id}")
    }
}
