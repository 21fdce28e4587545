/*
 * The library's one logger: writes to android.util.Log at or above level, and hands each line to
 * the app's printer when init parameters give one.
 */
package common

import android.util.Log

object LocationLog {
    /** Lowest android.util.Log priority that is written; debug init parameters lower it to 2. */
    @JvmStatic
    var level = 4

    private var sink: ((Int, String, String?) -> Unit)? = null

    @JvmStatic
    fun setPrinter(printer: (Int, String, String?) -> Unit) {
        sink = printer
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String?, tr: Throwable? = null) = write(Log.DEBUG, tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String, msg: String?, tr: Throwable? = null) = write(Log.INFO, tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String?, tr: Throwable? = null) = write(Log.WARN, tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, tr: Throwable? = null) = write(Log.ERROR, tag, msg, tr)

    private fun write(priority: Int, tag: String, msg: String?, tr: Throwable?) {
        if (priority < level) return
        val text = if (tr == null) msg.toString() else msg + "\n" + Log.getStackTraceString(tr)
        Log.println(priority, tag, text)
        sink?.invoke(priority, tag, text)
    }
}
