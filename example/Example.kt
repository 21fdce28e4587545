/*
 * The README's example: an app's use of the location client under Robolectric. It grants the
 * location permissions, gives the shadowed LocationManager a location, then inits the client,
 * asks for the last and the current location, runs a heading and a tracking session, and shuts
 * the client down, printing each result. Run it with: mvn -B test -Dtest=Example
 */
import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.icons.BaseBridge
import app.icons.BpeaConfig
import app.icons.BpeaData
import app.icons.CancelReason
import app.icons.CertResult
import app.icons.ControllerSnapshot
import app.icons.ContinuousConfig
import app.icons.SessionError
import app.icons.HeadingRequest
import app.icons.HeadingResultEvent
import app.icons.HeadingSessionListener
import app.icons.HeadingStatusEvent
import app.icons.LocationInitParams
import app.icons.LocationOptions
import app.icons.LocationResultEvent
import app.icons.LocationSessionListener
import app.icons.NetworkConfig
import app.icons.TrackingRequest
import app.icons.TrackingStartResult
import com.bytedance.bpea.basics.Cert
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.LocationClientImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import server.LocationServer
import server.UrlHttpClient

@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * The same cert goes into the controller's certResults key, the request options and both
     * session requests, so the lookup by its token finds the continuous grant.
     */
    private val cert = Cert("map_scene", 1)

    /** The app's consent controller: it grants continuous sessions to the map scene. */
    private val controller = object : BaseBridge {
        // getSnapshot falls back to this default state, so the client sees this auto-report config
        // and, for the cert's token, a continuous allowance with zero minimum interval and
        // distance.
        override fun getDefaultState() = ControllerSnapshot(
            autoReportConfig = ControllerSnapshot.AutoReport(true, 3, 60_000L, 1, 7, 0),
            certResults = mapOf(cert.certToken() to CertResult(continuousConfig = ContinuousConfig(true))),
        )
    }

    /**
     * Each fix is stamped with the current wall-clock time, so it counts as recent when it is
     * handed to the shadowed manager.
     */
    private fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = System.currentTimeMillis()
    }

    /**
     * Runs the tasks queued on the shadowed main looper, so posted work and listener callbacks
     * happen before the next step reads or prints anything.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // getLastLocation can read this 48.85, 2.35 fix back from the GPS provider, since it is
        // set before init.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(48.85, 2.35))
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The rotation-vector sensor is registered with the shadowed SensorManager so the heading
        // session has a sensor of that type to listen on.
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(rotation)

        // use closes the server when the block ends, also when a step throws.
        LocationServer().use { server ->
            val client = LocationClientImpl()
            val params = LocationInitParams(
                context,
                bpeaConfig = BpeaConfig("{}"),
                consented = true,
                networkConfig = NetworkConfig(server.baseUrl(), UrlHttpClient()),
            )
            // The init result arrives through the lambda as a code and a message; idle() then runs
            // any work that init posted to the main looper.
            client.applyInitParams(params, controller) { code, msg -> println("init: $code $msg") }
            idle()

            // The cert inside BpeaData is what the permission-checked manager calls need; without
            // it they throw BpeaBlockedException.
            val options = LocationOptions(BpeaData("getLocation", cert), scene = "map_scene")
            val last = client.getLastLocation(options)
            println("last location: ${last.latitude}, ${last.longitude} (code ${last.errCode})")

            // The callback prints nothing yet: the first idle lets the request register, then
            // simulateLocation hands in the 48.86, 2.34 fix and the second idle delivers it.
            client.getCurrentLocation({ println("current location: ${it.latitude}, ${it.longitude} in ${it.address?.city?.name}") }, options)
            idle()
            locations.simulateLocation(location(48.86, 2.34))
            idle()

            val heading = client.startLocationUpdates(HeadingRequest(cert), object : HeadingSessionListener {
                override fun dispatch(event: HeadingStatusEvent) = println("heading status: ${event.status}")
                override fun emit(event: HeadingResultEvent) = println("heading: ${event.heading}")
                override fun onStarted(requestId: String) = println("heading started")
                override fun onStopped(requestId: String, status: CancelReason?, error: SessionError?) = println("heading stopped: $status")
            })
            idle()
            // The event is sent only after idle(), once the session's listener is registered, and
            // it goes to every listener of the rotation sensor with timestamp 1.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, floatArrayOf(0f, 0f, 0.38f, 0.92f)).setTimestamp(1L).build())
            // cancel comes before idle, so the stop callback is delivered by the idle that
            // follows.
            heading.cancel()
            idle()

            val tracking = client.startLocationTracking(TrackingRequest(cert), object : LocationSessionListener {
                override fun onLocation(event: LocationResultEvent, data: LocationData?) = println("tracking fix: ${data?.latitude}, ${data?.longitude}")
                override fun onStopped() = println("tracking stopped")
                override fun onStarted(requestId: String) = println("tracking started")
                override fun onStartFailed(result: TrackingStartResult) = println("tracking failed: ${result.error}")
            })
            idle()
            // This 48.87, 2.33 fix reaches the tracking listener only because tracking started and
            // idled first.
            locations.simulateLocation(location(48.87, 2.33))
            idle()
            tracking.cancel()
            idle()

            // Both sessions are cancelled before deInit, and isInitialized then shows the client's
            // state after shutdown.
            client.deInit()
            println("initialized after deInit: ${client.isInitialized()}")
        }
    }
}
