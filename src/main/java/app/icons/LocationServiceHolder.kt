/*
 * What the engine shares process-wide: the running client, the app's sensor and cell sources and
 * its listeners, the region updater, and the heading sensor job.
 */
package app.icons

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import com.bytedance.bpea.basics.Cert
import com.bytedance.i18n.location.api.LocationClient
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.api.SensorClient
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

object LocationServiceHolder {
    /** The client that init started last; the strategies read its state. */
    @JvmField @Volatile var client: LocationClient? = null
    @JvmField @Volatile var sensorClient: SensorClient = SensorClient.NONE
    @JvmField @Volatile var cellProvider: CellProvider = CellProvider { null }
    /** Told when the server reports another country. */
    @JvmField @Volatile var updater: RegionUpdater = RegionUpdater {}
    @JvmField val sensorCallbacks = CopyOnWriteArrayList<SensorCallback>()
    @JvmField val cellListeners = CopyOnWriteArrayList<CellListener>()
    private val h3 by lazy { SharedStateHolder() }

    /**
     * The H3 cells within the configured distance of a fix, as the JSON text of an upload's cell
     * field, told to the app's cell listeners; null while H3 is off.
     */
    fun h3Cells(config: H3Config, data: LocationData): String? {
        if (!config.enabled) return null
        val cell = h3.state.latLngToCell(data.latitude, data.longitude, config.resolution)
        val cells = JSONArray(h3.state.gridDisk(config.distance, cell).map { java.lang.Long.toHexString(it) })
        val json = JSONObject().put("resolution", config.resolution).put("h3_cells", cells).toString()
        cellListeners.forEach { it.onCell(json) }
        return json
    }

    /**
     * Starts the heading job: the rotation vector sensor's azimuth in degrees [0, 360) with the
     * event time goes to the listener, and to the app's sensor callbacks, on the handler's thread.
     * Without the sensor the listener is marked cancelled at once.
     */
    fun requestLocationJob(context: Context, handler: Handler, cert: Cert, listener: LocationProgressListener): LocationJob {
        val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        val sensor = manager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        if (manager == null || sensor == null) {
            listener.markCancelled()
            return LocationJob {}
        }
        val sensorListener = object : SensorEventListener {
            private val rotation = FloatArray(9)
            private val orientation = FloatArray(3)

            override fun onSensorChanged(event: SensorEvent) {
                SensorManager.getRotationMatrixFromVector(rotation, event.values)
                SensorManager.getOrientation(rotation, orientation)
                val heading = ((Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0).toFloat()
                listener.onProgress(heading, event.timestamp)
                sensorCallbacks.forEach { it.onHeading(heading, event.timestamp) }
            }

            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
        manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI, handler)
        return LocationJob { manager.unregisterListener(sensorListener) }
    }
}

/** A running sensor job; cancel stops it. */
fun interface LocationJob {
    fun cancel()
}

fun interface ProgressListener {
    fun onProgress(value: Float, timestamp: Long)
}

/** The app's source of cell data for an upload, as JSON text, or null. */
fun interface CellProvider {
    fun getCellInfo(options: LocationOptions): String?
}

fun interface RegionUpdater {
    fun refresh()
}

/** An app's callback for each heading; one that is not enabled is not registered. */
abstract class SensorCallback(@JvmField val enabled: Boolean = true) {
    abstract fun onHeading(heading: Float, timestamp: Long)
}

/** An app's listener of the cell data sent with uploads; one that is not enabled is not registered. */
abstract class CellListener(@JvmField val enabled: Boolean = true) {
    abstract fun onCell(cellJson: String)
}

/** The sensor data that a request waits for: header values by name. */
class HeaderMap(@JvmField val values: Map<String, String>)

/** Gets the answer of a sensor request: code 0 with the data, or an error code. */
interface ErrorCallback {
    fun complete(code: Int, headerMap: HeaderMap?)
}
