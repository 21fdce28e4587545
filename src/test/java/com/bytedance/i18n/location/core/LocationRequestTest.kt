package com.bytedance.i18n.location.core

import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.TestClients.idle
import com.bytedance.i18n.location.core.TestClients.options
import com.bytedance.i18n.location.core.TestClients.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationRequestTest {
    @Before
    fun grant() = TestClients.grant()

    @Test
    fun lastLocationComesFromTheSystem() {
        val data = started().getLastLocation(options())
        assertTrue(data.errMsg, data.isSuccess())
        assertEquals(30.5, data.latitude, 1e-6)
    }

    @Test
    fun currentLocationReachesTheConsumerOnce() {
        val client = started()
        val results = ArrayList<LocationData>()
        client.getCurrentLocation({ results.add(it) }, options())
        idle()
        TestClients.simulate(31.0, 121.0)
        idle()
        assertEquals(1, results.size)
        assertEquals(31.0, results[0].latitude, 1e-6)
    }
}
