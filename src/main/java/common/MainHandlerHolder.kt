/*
 * The main-thread handler: receivers, permission checks and consent requests run on it.
 */
package common

import android.os.Handler
import android.os.Looper

object MainHandlerHolder {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
}
