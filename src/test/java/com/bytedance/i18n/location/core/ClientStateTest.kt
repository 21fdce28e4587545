/*
 * Checks client state read after init: permission levels, region blocking, failed-init codes,
 * backgrounding, consent and precision, coordinate decoding, and observers. Each client comes from
 * TestClients.started, which idles the main looper, so init has finished before any assertion.
 * TestClients.grant also sets the last-known fix at 30.5, 114.3, which several expectations rely
 * on.
 */
package com.bytedance.i18n.location.core

import android.Manifest
import app.icons.BpeaConfig
import app.icons.CancelReason
import app.icons.ConsentTrigger
import app.icons.CoordinateEncryptor
import app.icons.SessionError
import app.icons.LocationInitParams
import app.icons.LocationResultEvent
import app.icons.LocationSessionListener
import app.icons.TrackingRequest
import app.icons.TrackingStartResult
import app.icons.StringCodec
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.TestClients.GrantingController
import com.bytedance.i18n.location.core.TestClients.cert
import com.bytedance.i18n.location.core.TestClients.context
import com.bytedance.i18n.location.core.TestClients.idle
import com.bytedance.i18n.location.core.TestClients.options
import com.bytedance.i18n.location.core.TestClients.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientStateTest {
    @Test
    fun permissionLevelsFollowGrantsAndInAppLevel() {
        // Only coarse is granted. grant() also turns on location and both providers and sets the
        // last-known fix.
        TestClients.grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        val coarse = started()
        assertEquals(1, coarse.getLocationPermissionLevel(context))
        assertEquals("coarse", coarse.locationPermissionState)
        assertFalse(coarse.isPreciseLocationGranted(context))
        // With fine added, the system level becomes 2, but a client without a consent controller
        // is expected to stay at 1.
        TestClients.grant()
        assertEquals(1, coarse.getLocationPermissionLevel(context))
        assertEquals(2, coarse.getSystemPermissionLevel(context))
        // The GrantingController reports in-app level 1 and grants consent during init, which lets
        // the level reach 2.
        val precise = started(consent = GrantingController())
        assertEquals(2, precise.getLocationPermissionLevel(context))
        assertTrue(precise.isLocationPermissionGranted(context) && precise.isLocationServiceEnabled(context))
        // With the location switch off, both levels drop to 0 even though both permissions stay
        // granted.
        TestClients.locations.setLocationEnabled(false)
        assertEquals(listOf(0, 0), listOf(precise.getLocationPermissionLevel(context), precise.getSystemPermissionLevel(context)))
        assertFalse(precise.isLocationServiceEnabled(context))
    }

    @Test
    fun blockedRegionStopsInit() {
        // Region "ab" is checked against the entry "AB". The test expects a match regardless of
        // case, and init reports -1001.
        val params = LocationInitParams(context, bpeaConfig = BpeaConfig("{}"), regionProvider = { "ab" }, blockedRegions = listOf("AB"))
        var code = 0
        LocationClientImpl().also { it.applyInitParams(params, null) { c, _ -> code = c } }
        idle()
        assertEquals(-1001, code)
        // The lambda reads this var on every call, so changing it after init shows that
        // checkBlockedRegion asks the provider again. The pair holds the entry as written in the
        // list.
        var region = "cn"
        val client = started(LocationInitParams(context, bpeaConfig = BpeaConfig("{}"), regionProvider = { region }, blockedRegions = listOf("AB")))
        assertEquals(Pair(false, null), client.checkBlockedRegion())
        region = "ab"
        assertEquals(Pair(true, "AB"), client.checkBlockedRegion())
    }

    @Test
    fun failedInitLeavesItsErrorAndFallback() {
        // These params have no bpeaConfig, so init is expected to fail with -2001.
        val client = started(LocationInitParams(context))
        assertFalse(client.isInitialized())
        assertEquals(-2001, client.getErrorCode())
        assertEquals(-1, client.getFallbackLocation().errCode)
        // The let drops the returned errCode and reads getErrorCode instead. This checks that
        // getLastLocation on a failed client leaves -2001 in place.
        assertEquals(-2001, client.getLastLocation(options()).errCode.let { client.getErrorCode() })
    }

    @Test
    fun backgroundStopsSessions() {
        TestClients.grant()
        val client = started(consent = GrantingController())
        val events = ArrayList<String>()
        client.startLocationTracking(TrackingRequest(cert), object : LocationSessionListener {
            override fun onLocation(event: LocationResultEvent, data: LocationData?) {}
            override fun onStopped() { events.add("stopped") }
            override fun onStarted(requestId: String) { events.add("started") }
            override fun onStartFailed(result: TrackingStartResult) { events.add("failed") }
        })
        idle()
        // Backgrounding stops the session, and foregrounding must not restart it. So there is one
        // started, one stopped, and the client stays initialized.
        client.onAppBackground()
        client.onAppForeground()
        idle()
        assertEquals(listOf("started", "stopped"), events)
        assertTrue(client.isInitialized())
    }

    @Test
    fun consentRaisesThePrecisionOfLaterResults() {
        TestClients.grant()
        val controller = GrantingController()
        val client = started(consent = controller)
        assertEquals(ConsentTrigger.SDK_INIT, controller.asked)
        // In-app level 0 withholds coordinates, so latitude reads 0.0 instead of 30.5.
        controller.level = 0
        assertEquals(0.0, client.getLastLocation(options()).latitude, 0.0)
        // The controller answers at once and sets level back to 1. idle then finishes the request,
        // so the next read gives 30.5.
        client.triggerInAppPreciseConsentAsync(ConsentTrigger.BEFORE_LOCATION, false)
        idle()
        assertEquals(ConsentTrigger.BEFORE_LOCATION, controller.asked)
        assertEquals(30.5, client.getLastLocation(options()).latitude, 1e-6)
    }

    @Test
    fun coordinatesDecodeOrFallBack() {
        TestClients.grant()
        val client = started()
        val lat = StringCodec.encode(CoordinateEncryptor.MODE, "30.5")
        val lng = StringCodec.encode(CoordinateEncryptor.MODE, "114.3")
        assertEquals(Pair(30.5, 114.3), client.getCoordinatesOrDefault(lat, lng))
        // One undecodable value makes the whole pair fall back to 0.0, 0.0, even though the
        // longitude decodes.
        assertEquals(Pair(0.0, 0.0), client.getCoordinatesOrDefault("x", lng))
    }

    @Test
    fun observersHearOfNewLocations() {
        TestClients.grant()
        val client = started()
        var told = 0
        // One simulated fix is expected to call the observer exactly once.
        client.observers.add { told++ }
        client.getCurrentLocation({}, options())
        idle()
        TestClients.simulate(31.0, 121.0)
        idle()
        assertEquals(1, told)
    }
}
