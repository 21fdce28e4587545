/*
 * Checks the network side of a fix against LocationServer: the submit answer filling in the
 * address, the cache surviving a new client, and H3 cells when bpeaConfig enables them. It also
 * covers submit retries and a server error code mapped to a client error. Each test gets its fix
 * through current(), which simulates one at 31.2, 121.4, and the server is closed after every
 * test.
 */
package com.bytedance.i18n.location.core

import app.icons.BpeaConfig
import app.icons.CacheConfig
import app.icons.CellListener
import app.icons.H3Client
import app.icons.HttpClient
import app.icons.LocationInitParams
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
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.LocationServer
import server.UrlHttpClient

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val server = LocationServer()

    /**
     * cert is the JSON text for BpeaConfig, which the H3 tests use to switch cells on. httpClient
     * defaults to real HTTP against the server.
     */
    private fun params(cert: String = "{}", cellListener: CellListener? = null, httpClient: HttpClient = UrlHttpClient()) = LocationInitParams(
        context,
        bpeaConfig = BpeaConfig(cert),
        cellListener = cellListener,
        consented = true,
        networkConfig = NetworkConfig(server.baseUrl(), httpClient),
        cacheConfig = CacheConfig(),
    )

    @Before
    fun grant() = TestClients.grant()

    @After
    fun close() = server.close()

    /** An app HTTP client whose JSON posts get the given answer for their path. */
    private fun answering(answer: (String) -> String?) = object : HttpClient {
        // JSON posts return answer(path), where null means no reply. Form posts always return
        // null.
        override fun send(host: String, path: String, query: Map<String, String>?, body: JSONObject): String? = answer(path)

        override fun post(host: String, path: String, query: Map<String, String>?, form: Map<String, String>): String? = null
    }

    private fun current(client: LocationClientImpl): LocationData {
        var result: LocationData? = null
        client.getCurrentLocation({ result = it }, options())
        idle()
        TestClients.simulate(31.2, 121.4)
        idle()
        // Throws if the consumer was never called, which fails the test.
        return result!!
    }

    @Test
    fun submitAnswerGivesTheAddress() {
        val data = current(started(params()))
        assertEquals(1, server.submits)
        // City and country come from the server's submit answer, and the encrypted H3 value must
        // be present.
        assertEquals("Shanghai", data.address?.city?.name)
        assertEquals("China", data.address?.country?.name)
        assertTrue(data.encryptedH3 != null)
    }

    @Test
    fun cachedLocationSurvivesANewClient() {
        val first = started(params())
        current(first)
        val second = started(params())
        // A new client on the same device reads the fix the first client stored, marked as cache.
        val cached = second.locationManager!!.getCachedLocation(options())
        assertTrue(cached.isCache)
        assertEquals(31.2, cached.latitude, 1e-6)
        // The stored load timestamp is expected to be no older than the first client's.
        assertTrue(second.locationCache!!.preferences().getLong("last_load_timestamp", 0L) >= first.lastLoadTimestamp)
        second.clearCachedLocation()
        // After clearing, the cache read returns errCode -5.
        assertEquals(-5, second.locationManager!!.getCachedLocation(options()).errCode)
    }

    @Test
    fun h3CellsReachTheServerAndTheListener() {
        var told: String? = null
        val listener = object : CellListener() {
            override fun onCell(cellJson: String) {
                told = cellJson
            }
        }
        // enable_h3 1 with h3_distance 1 should send 7 cells: the fix's cell and its 6 neighbours.
        current(started(params("{\"enable_h3\":1,\"h3_distance\":1}", listener)))
        val cells = JSONObject(server.cells!!).getJSONArray("h3_cells")
        assertEquals(7, cells.length())
        val cell = H3Client.create().latLngToCell(31.2, 121.4, 7)
        // Cells arrive as hex strings of the H3 index, and the fix's resolution-7 cell must be
        // among them.
        assertTrue((0 until cells.length()).any { cells.getString(it) == java.lang.Long.toHexString(cell) })
        assertEquals(server.cells, told)
    }

    @Test
    fun noCellsWhileH3IsOff() {
        current(started(params()))
        assertEquals(null, server.cells)
    }

    @Test
    fun anUnansweredSubmitIsTriedThriceAndTheFixComesWithoutAddress() {
        var submits = 0
        val silent = answering { path ->
            if (path.endsWith("submit-v2/")) submits++
            null
        }
        val data = current(started(params(httpClient = silent)))
        // Null answers lead to three submits in total, after which the fix still arrives without
        // an address.
        assertEquals(3, submits)
        assertEquals(Pair(31.2, null), Pair(data.latitude, data.address))
    }

    @Test
    fun aServerAnswerOf2001GivesTheUnder18Error() {
        // Every path, submit included, answers err_code 2001.
        val under18 = answering { "{\"err_code\":2001,\"err_msg\":\"under age\"}" }
        val data = current(started(params(httpClient = under18)))
        assertEquals(Pair(-10002, "under_18"), Pair(data.errCode, data.errMsg))
    }
}
