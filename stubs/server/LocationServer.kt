/*
 * Stand-in for the location server, on this machine: a submit gets the address of the nearest
 * place of a small gazetteer, with the H3 cell of the fix and a cache TTL; an info report is
 * acknowledged. Coordinates come encoded as the client encodes them, and the answer's data is
 * encoded as the client decodes it.
 */
package server

import app.icons.CoordinateEncryptor
import app.icons.StringCodec
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.uber.h3core.H3Core
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

class LocationServer : AutoCloseable {
    private class Place(
        val city: String, val lat: Double, val lng: Double, val cityId: Long,
        val admin: String, val adminId: Long, val country: String, val code: String, val countryId: Long,
    )

    private val places = listOf(
        Place("Wuhan", 30.59, 114.30, 1791247L, "Hubei", 1806949L, "China", "CN", 1814991L),
        Place("Shanghai", 31.23, 121.47, 1796236L, "Shanghai", 1796231L, "China", "CN", 1814991L),
        Place("Paris", 48.86, 2.35, 2988507L, "Ile-de-France", 3012874L, "France", "FR", 3017382L),
        Place("New York", 40.71, -74.01, 5128581L, "New York", 5128638L, "United States", "US", 6252001L),
    )
    private val h3 = H3Core.newInstance()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Volatile
    var submits = 0

    /** The cell field of the last submit. */
    @Volatile
    var cells: String? = null

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun baseUrl() = "http://127.0.0.1:${server.address.port}"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        val answer = JSONObject().put("err_code", 0).put("err_msg", "")
        try {
            when {
                path.endsWith("location/submit-v2/") -> {
                    submits++
                    answer.put("data", StringCodec.encode(2, submit(request(body)).toString()))
                }
                !path.endsWith("location/info/") -> answer.put("err_code", 404).put("err_msg", "unknown path $path")
            }
        } catch (e: Exception) {
            answer.put("err_code", 400).put("err_msg", e.message.toString())
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A JSON body, or the form that legacy clients post with the body under "locinfo". */
    private fun request(body: String): JSONObject {
        if (body.startsWith("{")) return JSONObject(body)
        val field = body.split("&").map { it.split("=", limit = 2) }.first { it.size == 2 && it[0] == "locinfo" }
        return JSONObject(StringCodec.decode(10, URLDecoder.decode(field[1], "UTF-8")))
    }

    private fun submit(request: JSONObject): JSONObject {
        val locations = request.getJSONObject("locations")
        val location = locations.getJSONObject("location")
        cells = locations.optString("cell", null)
        val lat = coordinate(location, "lat")
        val lng = coordinate(location, "lon")
        val place = places.minBy { distance(lat, lng, it) }
        val address = JSONObject()
            .put("country", area(place.countryId, place.code, place.country))
            .put("subdivisions", JSONArray().put(area(place.adminId, null, place.admin)))
            .put("city", area(place.cityId, null, place.city))
        return JSONObject()
            .put("Location", address.toString())
            .put("EncryptedH3", StringCodec.encode(CoordinateEncryptor.MODE, h3.latLngToCellAddress(lat, lng, 7)))
            .put("location_cache_ttl", 300)
    }

    /** The encoded coordinate, or the plain one when it is not encoded. */
    private fun coordinate(location: JSONObject, key: String): Double =
        StringCodec.decode(CoordinateEncryptor.MODE, location.optString(key, null))?.toDouble() ?: location.getDouble(key + "_no_obfus")

    private fun distance(lat: Double, lng: Double, place: Place): Double {
        val dLat = lat - place.lat
        val dLng = (lng - place.lng) * Math.cos(Math.toRadians(lat))
        return dLat * dLat + dLng * dLng
    }

    private fun area(id: Long, code: String?, name: String): JSONObject {
        val area = JSONObject().put("geoNameId", id).put("name", name)
        return if (code != null) area.put("code", code) else area
    }

    override fun close() = server.stop(0)
}
