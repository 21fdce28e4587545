/*
 * Stand-in for the app's HTTP client: it posts the body to the base URL and path with the query
 * and gives the reply text, or null when the request fails.
 */
package server

import app.icons.HttpClient
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder

class UrlHttpClient : HttpClient {
    override fun send(host: String, path: String, query: Map<String, String>?, body: JSONObject): String? =
        post(host, path, query, body.toString(), "application/json")

    override fun post(host: String, path: String, query: Map<String, String>?, form: Map<String, String>): String? =
        post(host, path, query, encode(form), "application/x-www-form-urlencoded")

    private fun post(host: String, path: String, query: Map<String, String>?, body: String, type: String): String? = try {
        val url = URI("$host/$path" + (query?.takeIf { it.isNotEmpty() }?.let { "?" + encode(it) } ?: "")).toURL()
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", type)
        connection.outputStream.use { it.write(body.toByteArray()) }
        connection.inputStream.use { it.readBytes().decodeToString() }
    } catch (e: java.io.IOException) {
        null
    }

    private fun encode(values: Map<String, String>) =
        values.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
}
