package com.bytedance.i18n.location.core

import app.icons.BpeaConfig
import app.icons.CacheConfig2
import app.icons.H3Client
import app.icons.InitParams3
import app.icons.NetworkConfig
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.TestClients.context
import com.bytedance.i18n.location.core.TestClients.idle
import com.bytedance.i18n.location.core.TestClients.options
import com.bytedance.i18n.location.core.TestClients.started
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocationServer
import server.UrlHttpClient

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val server = LocationServer()

    private fun params() = InitParams3(
        context,
        bpeaConfig = BpeaConfig("{}"),
        consented = true,
        networkConfig = NetworkConfig(server.baseUrl(), UrlHttpClient()),
        cacheConfig = CacheConfig2(),
    )

    @Before
    fun grant() = TestClients.grant()

    @After
    fun close() = server.close()

    private fun current(client: LocationClientImpl): LocationData {
        var result: LocationData? = null
        client.getCurrentLocation({ result = it }, options())
        idle()
        TestClients.simulate(31.2, 121.4)
        idle()
        return result!!
    }

    @Test
    fun submitAnswerGivesTheAddress() {
        val data = current(started(params()))
        assertEquals(1, server.submits)
        assertEquals("Shanghai", data.address?.city?.name)
        assertEquals("China", data.address?.country?.name)
        assertTrue(data.encryptedH3 != null)
    }

    @Test
    fun cachedLocationSurvivesANewClient() {
        val first = started(params())
        current(first)
        val second = started(params())
        val cached = second.locationManager!!.getCachedLocation(options())
        assertTrue(cached.isCache)
        assertEquals(31.2, cached.latitude, 1e-6)
        assertTrue(second.locationCache!!.preferences().getLong("last_load_timestamp", 0L) >= first.lastLoadTimestamp)
        second.clearCachedLocation()
        assertEquals(-5, second.locationManager!!.getCachedLocation(options()).errCode)
    }

    @Test
    fun h3CellsOfAFix() {
        val h3 = H3Client.create()
        val cell = h3.latLngToCell(31.2, 121.4, 7)
        assertEquals(7, h3.gridDisk(1, cell).size)
        assertEquals(31.2, h3.toLatLng(cell).lat, 0.05)
    }
}
