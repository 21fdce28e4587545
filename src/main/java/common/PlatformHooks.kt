/*
 * The Android calls that the library makes in one place: posting to handlers, contexts, receivers,
 * system services, formatting and JSON text.
 */
package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale
import java.util.concurrent.Executor
import org.json.JSONObject

/**
 * Thin wrappers over Android calls. Callers pass plain values, and every wrapper is static so Java
 * code can call it directly.
 */
object PlatformHooks {
    @JvmStatic
    fun post(handler: Handler, task: Runnable): Boolean = handler.post(task)

    @JvmStatic
    fun postDelayed(delayMs: Long, handler: Handler, task: Runnable): Boolean = handler.postDelayed(task, delayMs)

    @JvmStatic
    fun launchCoroutine(executor: Executor, task: Runnable) = executor.execute(task)

    /**
     * Falls back to the given context when applicationContext is null, so the result is never
     * null.
     */
    @JvmStatic
    fun applicationContextOf(context: Context): Context = context.applicationContext ?: context

    @JvmStatic
    fun jsonToString(json: JSONObject): String = json.toString()

    /**
     * Formats with Locale.US so decimal separators do not follow the device locale: 30.5 stays
     * "30.5" and does not become "30,5".
     */
    @JvmStatic
    fun formatString(format: String, args: Array<Any?>): String = String.format(Locale.US, format, *args)

    /**
     * Any exception from getSystemService becomes null, the same result as an unknown service
     * name.
     */
    @JvmStatic
    fun getSystemServiceSafe(context: Context, name: String): Any? = runCatching { context.getSystemService(name) }.getOrNull()

    @JvmStatic
    fun getGooglePlayServicesStatus(api: GoogleApiAvailability, context: Context): Int = api.isGooglePlayServicesAvailable(context)

    @JvmStatic
    fun registerReceiverSafely(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // RECEIVER_NOT_EXPORTED keeps other apps from sending broadcasts to this receiver.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    @JvmStatic
    fun unregisterReceiverSafely(context: Context, receiver: BroadcastReceiver) {
        // The exception for a receiver that is not registered is dropped, so a repeated unregister
        // returns quietly.
        runCatching { context.unregisterReceiver(receiver) }
    }
}
