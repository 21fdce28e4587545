/*
 * Checks init and deInit on LocationClientImpl directly, including init bound to a session's user.
 * The helper runs each init to completion on the main looper and returns the callback's code and
 * message.
 */
package com.bytedance.i18n.location.core

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.icons.SessionInfo
import app.icons.BpeaConfig
import app.icons.LocationInitParams
import app.icons.LocationValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InitTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns null when the callback never ran. Idling the looper first lets a callback posted
     * later still be seen.
     */
    private fun init(client: LocationClientImpl, params: LocationInitParams): Pair<Int, String?>? {
        var result: Pair<Int, String?>? = null
        client.applyInitParams(params, null) { code, msg -> result = Pair(code, msg) }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun initThenDeInit() {
        val client = LocationClientImpl()
        assertEquals(0, init(client, LocationInitParams(context, bpeaConfig = BpeaConfig("{}")))?.first)
        assertTrue(client.isInitialized())
        // After deInit, the same instance must accept a second init and report 0.
        client.deInit()
        assertFalse(client.isInitialized())
        assertEquals(0, init(client, LocationInitParams(context, bpeaConfig = BpeaConfig("{}")))?.first)
    }

    @Test
    fun sessionBoundInitNeedsTheSessionsUser() {
        val guard = LocationValidator(SessionInfo("s1", "user-1"))
        val refused = LocationClientImpl()
        // The guard's session belongs to user-1 but the provider gives user-2, so init answers -1
        // with "empty". The same guard then lets a fresh client for user-1 through.
        val params = LocationInitParams(context, serverConfig = guard, userIdProvider = { "user-2" }, bpeaConfig = BpeaConfig("{}"))
        assertEquals(Pair(-1, "empty"), init(refused, params))
        assertFalse(refused.isInitialized())
        val client = LocationClientImpl()
        assertEquals(0, init(client, LocationInitParams(context, serverConfig = guard, userIdProvider = { "user-1" }, bpeaConfig = BpeaConfig("{}")))?.first)
        assertTrue(client.isInitialized())
    }
}
