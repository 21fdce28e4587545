/*
 * Checks heading and tracking sessions end to end. Both listeners write plain strings into one
 * events list, and each test compares the whole ordered list. Heading tests register a
 * rotation-vector sensor with the shadow SensorManager and push readings by hand, while tracking
 * tests drive fixes through TestClients.simulate. JUnit makes a new instance per test, so events
 * starts empty each time.
 */
package com.bytedance.i18n.location.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import app.icons.CancelReason
import app.icons.SessionError
import app.icons.HeadingRequest
import app.icons.HeadingResultEvent
import app.icons.HeadingSessionListener
import app.icons.HeadingStatusEvent
import app.icons.LocationResultEvent
import app.icons.LocationSessionListener
import app.icons.NorthReference
import app.icons.TrackingRequest
import app.icons.TrackingStartResult
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.TestClients.GrantingController
import com.bytedance.i18n.location.core.TestClients.cert
import com.bytedance.i18n.location.core.TestClients.context
import com.bytedance.i18n.location.core.TestClients.idle
import com.bytedance.i18n.location.core.TestClients.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val events = ArrayList<String>()

    private val heading = object : HeadingSessionListener {
        override fun dispatch(event: HeadingStatusEvent) { events.add("status ${event.status}") }
        // The heading is truncated to an int, so expected values such as 353 ignore fractional
        // noise.
        override fun emit(event: HeadingResultEvent) { events.add("heading ${event.heading.toInt()}") }
        override fun onStarted(requestId: String) { events.add("started") }
        override fun onStopped(requestId: String, status: CancelReason?, error: SessionError?) { events.add("stopped $status $error") }
    }

    private val tracking = object : LocationSessionListener {
        override fun onLocation(event: LocationResultEvent, data: LocationData?) { events.add("fix ${data?.latitude}") }
        override fun onStopped() { events.add("stopped") }
        override fun onStarted(requestId: String) { events.add("started") }
        override fun onStartFailed(result: TrackingStartResult) { events.add("failed ${result.error}") }
    }

    @Before
    fun grant() = TestClients.grant()

    @Test
    fun headingSessionSendsHeadingsUntilStopped() {
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(sensor)
        // GrantingController grants a continuous config for cert, which the heading request
        // carries.
        val session = started(consent = GrantingController()).startLocationUpdates(HeadingRequest(cert), heading)
        idle()
        // A rotation vector of 0, 0, 0 with scalar 1 is no rotation, and it is recorded as heading
        // 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 0f, 0f, 1f)).setTimestamp(1L).build())
        session.cancel()
        idle()
        // This reading is sent after cancel, so it must add nothing to events.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 0f, 0.7071f, 0.7071f)).setTimestamp(2L).build())
        assertEquals(listOf("started", "heading 0", "stopped BUSINESS_CANCELLED null"), events)
    }

    @Test
    fun trueNorthWaitsForAFixAndHeadingNeedsInit() {
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(sensor)
        // Clears the last-known GPS fix that grant() set, so the true-north session starts with no
        // location.
        TestClients.locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        val client = started(consent = GrantingController())
        client.startLocationUpdates(HeadingRequest(cert, reference = NorthReference.TRUE_NORTH), heading)
        idle()
        val north = SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f, 0f, 0f, 1f))
        // With no fix yet, the test expects a LOCATION_REQUIRED status and no heading for this
        // reading.
        shadowOf(sensors).sendSensorEventToListeners(north.setTimestamp(1L).build())
        client.getCurrentLocation({}, TestClients.options())
        idle()
        // The first fix is expected to post RECOVERED to the heading session.
        TestClients.simulate(31.0, 121.0)
        idle()
        // The reading that gives 0 with the default reference is expected as 353 against true
        // north once a fix exists. Only the timestamp differs.
        shadowOf(sensors).sendSensorEventToListeners(north.setTimestamp(2L).build())
        idle()
        assertEquals(listOf("started", "status LOCATION_REQUIRED", "status RECOVERED", "heading 353"), events)
        events.clear()
        // An uninitialized client reports the failure through onStopped before returning, with no
        // started entry first.
        LocationClientImpl().startLocationUpdates(HeadingRequest(cert), heading)
        assertEquals(listOf("stopped START_FAILED NOT_INITIALIZED"), events)
    }

    @Test
    fun trackingSessionSendsFixesAndFailsWithoutInit() {
        val session = started(consent = GrantingController()).startLocationTracking(TrackingRequest(cert), tracking)
        idle()
        TestClients.simulate(31.0, 121.0)
        idle()
        session.cancel()
        idle()
        assertEquals(listOf("started", "fix 31.0", "stopped"), events)
        events.clear()
        LocationClientImpl().startLocationTracking(TrackingRequest(cert), tracking)
        // Without init, tracking fails through onStartFailed before returning, so no idle is
        // needed.
        assertEquals(listOf("failed NOT_INITIALIZED"), events)
    }

    @Test
    fun aSecondTrackingSessionIsRefusedWhileOneRuns() {
        val client = started(consent = GrantingController())
        val first = client.startLocationTracking(TrackingRequest(cert), tracking)
        // The test expects this second start to fail after the first session's started entry. Only
        // the first session then gets the fix and the single stopped.
        client.startLocationTracking(TrackingRequest(cert), tracking)
        idle()
        TestClients.simulate(31.0, 121.0)
        idle()
        first.cancel()
        idle()
        assertEquals(listOf("started", "failed CONCURRENT_LIMIT_REACHED", "fix 31.0", "stopped"), events)
    }
}
