/*
 * Checks one-shot requests on a started client: the last known fix, a current fix delivered once,
 * and two requests sharing one system request. It also covers the no-permission result and
 * coordinate stripping by precision. The @Before grant gives every test both permissions and a
 * last-known GPS fix at 30.5, 114.3.
 */
package com.bytedance.i18n.location.core

import android.Manifest
import android.location.LocationManager
import app.icons.LocationPrecision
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationRequestTest {
    @Before
    fun grant() = TestClients.grant()

    @Test
    fun lastLocationComesFromTheSystem() {
        val data = started().getLastLocation(options())
        // errMsg is the assertion's failure message, so a failed read shows its reason.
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

    @Test
    fun twoRequestsOfOneKeyShareOneSystemRequest() {
        val client = started()
        val results = ArrayList<LocationData>()
        client.getCurrentLocation({ results.add(it) }, options())
        // Both calls use equal options. The test expects a single GPS request registered with the
        // system, while both consumers still get the fix.
        client.getCurrentLocation({ results.add(it) }, options())
        idle()
        assertEquals(1, TestClients.locations.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        TestClients.simulate(31.0, 121.0)
        idle()
        assertEquals(listOf(31.0, 31.0), results.map { it.latitude })
    }

    @Test
    fun withoutPermissionBothGiveTheNoPermissionLocation() {
        val client = started()
        // Permissions are denied after init. No idle follows, so the consumer must be called
        // before getCurrentLocation returns.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        var current: LocationData? = null
        client.getCurrentLocation({ current = it }, options())
        val expected = LocationData.noPermissionLocation.value.errCode
        assertEquals(listOf(expected, expected), listOf(client.getLastLocation(options()).errCode, current?.errCode))
    }

    @Test
    fun onlyPreciseRequestsKeepCoordinates() {
        val client = started()
        // options() returns a new object each time. Setting Grid here therefore leaves the later
        // request at default precision, which keeps longitude 114.3.
        val grid = options().also { it.accuracyLevel = LocationPrecision.Grid }
        assertEquals(Pair(0.0, 0.0), client.getLastLocation(grid).let { Pair(it.latitude, it.longitude) })
        assertEquals(114.3, client.getLastLocation(options()).longitude, 1e-6)
    }
}
