/*
 * One session of the host app: its id, the user it belongs to and its activation status. A
 * session-bound init captures it, and the session guard tells whether it is still the active one.
 */
package app.icons

class SessionInfo @JvmOverloads constructor(
    @JvmField val id: String,
    @JvmField val userId: String?,
    @Volatile @JvmField var status: ActivationStatus = ActivationStatus.ACTIVE,
)
