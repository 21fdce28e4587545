/*
 * Encodes coordinates for the cache and the server, and decodes them back, with StringCodec.
 */
package app.icons

import com.bytedance.bpea.basics.Cert

class CoordinateEncryptor {
    fun encrypt(latitude: Double, longitude: Double, cert: Cert?): Pair<String, String>? {
        val lat = StringCodec.encode(MODE, latitude.toString()) ?: return null
        val lng = StringCodec.encode(MODE, longitude.toString()) ?: return null
        return Pair(lat, lng)
    }

    fun decrypt(text: String): Double = StringCodec.decode(MODE, text)!!.toDouble()

    companion object {
        const val MODE = 7
    }
}
