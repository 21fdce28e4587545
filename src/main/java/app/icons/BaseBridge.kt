/*
 * The app's consent controller for in-app precise location, handed in at init. It may block
 * the location setup until consent is given, decides whether init is allowed, gives the in-app
 * permission level and the config snapshot, and asks the user for precise consent. The defaults
 * are those of a controller that restricts nothing.
 */
package app.icons

import android.app.Activity
import com.bytedance.bpea.basics.Cert

interface BaseBridge {
    /** The controller's status code; 2 restricts the app, -10002 marks an age-restricted user. */
    val code: Int get() = 0

    /** True while the location setup waits for consent. */
    fun isBlocked(): Boolean = false

    /** Whether the component may locate without consent while blocked. */
    fun isSupported(component: String?): Boolean = true

    /** Shows the consent dialog on the activity and reports the answer to listener. */
    fun checkPermission(activity: Activity, cert: Cert?, request: ConsentRequest, listener: ConsentResultListener) {
        listener.onConsentResult(ConsentResult.GRANTED)
    }

    /** Asks for in-app precise consent at the trigger and reports to listener. */
    fun requestPreciseConsent(trigger: ConsentTrigger, downgradeActive: Boolean, listener: ConsentSessionListener) {}

    fun register(task: LocationTask) {}

    fun unregister(task: LocationTask) {}

    fun getDefaultState(): ControllerSnapshot = ControllerSnapshot.EMPTY

    fun getSnapshot(): ControllerSnapshot = getDefaultState()

    /** 1 when the user allowed precise location in the app, else 0. */
    fun getPermissionLevel(): Int = 1

    fun isDowngradeEnabled(): Boolean = false

    fun hasPreciseConsent(userId: String?): Boolean = true

    fun isInitAllowed(): Boolean = true

    fun getDenyCode(): Int = 0

    fun getDenyReason(): String? = null
}
