/*
 * Runs one cache write as a Runnable inside a trace section, skipping the write if a newer one has
 * superseded it. persistCache checks isCurrent under cacheManager.lock, serialises outside the
 * lock, then checks again under the lock before writing. This means a task that goes stale during
 * serialisation never overwrites newer data. Every exit reports a status, with queue delay
 * measured from startUptime.
 */
package app.icons

import common.LocationLog

import android.os.SystemClock
import com.bytedance.i18n.location.api.internal.GsonHelper
import com.bytedance.mt.protector.impl.GsonProtectorUtils

class CacheStoreTask(
    private val cacheManager: LocationCache,
    private val task: CacheEntry,
    private val startUptime: Long,
) : Runnable {
    override fun run() {
        CoroutineTrace.begin("CacheManager@2652.setCacheAsync\$1")
        try {
            persistCache()
        } catch (th: Throwable) {
            // Throwables the guard declines are rethrown to the executing thread.
            if (!ExceptionFilter.isIgnorable(th)) {
                throw th
            }
        }
        CoroutineTrace.end("CacheManager@2652.setCacheAsync\$1")
    }

    private fun persistCache() {
        val queueDelay = SystemClock.uptimeMillis() - startUptime
        val stillCurrent = synchronized(cacheManager.lock) { cacheManager.isEntryCurrent(task) }
        if (!stillCurrent) {
            cacheManager.reportPersistStatus(task, "stale_skip", "generation_changed", queueDelay, 0L)
            return
        }

        val work = SystemClock.uptimeMillis()
        val serialized = try {
            // A null location serialises to null, and putString with null removes the key from
            // SharedPreferences.
            task.location?.let {
                StringCodec.encode(2, GsonProtectorUtils.toJson(GsonHelper.gson, it))
            }
        } catch (th: Throwable) {
            LocationLog.e("CacheManage", "persistAsyncCache failed", th)
            cacheManager.reportPersistStatus(task, "failed", th.javaClass.simpleName, queueDelay, 0L)
            return
        }

        // Write under the lock; status is reported after releasing it.
        val persisted = synchronized(cacheManager.lock) {
            if (!cacheManager.isEntryCurrent(task)) {
                null
            } else {
                runCatching {
                    if (task.cacheType == "fine") {
                        cacheManager.sharedPreferences.edit().putString("fine", serialized).apply()
                    } else {
                        cacheManager.sharedPreferences.edit().putString("coarse", serialized).apply()
                    }
                    // The cost covers serialisation plus the preference write, since work was
                    // sampled before serialising.
                    SystemClock.uptimeMillis() - work
                }
            }
        }
        if (persisted == null) {
            cacheManager.reportPersistStatus(task, "stale_skip", "generation_changed", queueDelay, 0L)
            return
        }
        persisted.onSuccess { cost ->
            cacheManager.reportPersistStatus(task, "success", null, queueDelay, cost)
        }
        // A write failure reports its exception class name with zero cost.
        persisted.exceptionOrNull()?.let { th ->
            LocationLog.e("CacheManage", "persistAsyncCache failed", th)
            cacheManager.reportPersistStatus(task, "failed", th.javaClass.simpleName, queueDelay, 0L)
        }
    }
}
