/*
 * Prepares the Robolectric device and builds started clients for the client tests: permissions,
 * the shadow LocationManager, a fixed cert and options, and a consent controller that always
 * grants. started() idles the main looper, so init has finished when it returns. Tests change the
 * shadows in between, so grant() is called again whenever the defaults are needed.
 */
package com.bytedance.i18n.location.core

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.icons.BaseBridge
import app.icons.BpeaConfig
import app.icons.CertResult
import app.icons.ControllerSnapshot
import app.icons.ConsentResultData
import app.icons.ConsentSessionListener
import app.icons.ConsentTrigger
import app.icons.ContinuousConfig
import app.icons.BpeaData
import app.icons.LocationInitParams
import app.icons.LocationOptions
import com.bytedance.bpea.basics.Cert
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A started client on a device with location permissions and a known location. */
object TestClients {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** The shadow of the device's location manager. */
    val locations get() = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * Its token is the key in GrantingController's certResults, so requests made with this cert
     * get a continuous config.
     */
    val cert = Cert("test_scene", 1)

    /**
     * Returns a new object on each call, so a test may change its precision without affecting
     * later calls.
     */
    fun options() = LocationOptions(BpeaData("getLocation", cert), scene = "test_scene")

    /**
     * Besides granting, it turns on the location switch and both providers and sets the last-known
     * GPS fix at 30.5, 114.3.
     */
    fun grant(vararg permissions: String = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.5, 114.3))
    }

    fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.accuracy = 10f
        it.time = System.currentTimeMillis()
    }

    fun simulate(latitude: Double, longitude: Double) {
        locations.simulateLocation(location(latitude, longitude))
    }

    fun params() = LocationInitParams(context, bpeaConfig = BpeaConfig("{}"), consented = true)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A consent controller that grants continuous sessions to the test cert. */
    class GrantingController(var level: Int = 1) : BaseBridge {
        // Holds the last trigger passed to requestPreciseConsent; it is null until consent is
        // asked.
        var asked: ConsentTrigger? = null

        override fun getDefaultState() = ControllerSnapshot(
            autoReportConfig = ControllerSnapshot.AutoReport(true, 3, 60_000L, 1, 7, 0),
            certResults = mapOf(cert.certToken() to CertResult(continuousConfig = ContinuousConfig(true))),
        )

        override fun getPermissionLevel() = level

        // Answers at once on the calling thread, raising level to 1 and reporting a granted
        // result.
        override fun requestPreciseConsent(trigger: ConsentTrigger, downgradeActive: Boolean, listener: ConsentSessionListener) {
            asked = trigger
            level = 1
            listener.onResult(ConsentResultData(true))
        }
    }

    fun started(params: LocationInitParams = params(), client: LocationClientImpl = LocationClientImpl(), consent: BaseBridge? = null): LocationClientImpl {
        // The result callback is ignored. Tests read isInitialized or getErrorCode to see whether
        // init worked.
        client.applyInitParams(params, consent) { _, _ -> }
        idle()
        return client
    }
}
