/*
 * Both public calls go through request. It opens a connection with 10-second connect and read
 * timeouts and copies any headers. It sends a UTF-8 JSON POST only when a body is given. A 2xx
 * status yields the whole body read as UTF-8 text. Any other status, or any exception, is logged
 * and becomes null, and the connection is closed in every case.
 */
package com.velsavan.core.network

import com.velsavan.core.LogTool
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP calls for background threads. They return the response body, or null when the
 * request fails or the server answers with an error status.
 */
object ZenHTTP {
    private const val TAG = "ZenHTTP"
    private const val TIMEOUT_MS = 10000

    fun postJsonToUrlWithResultSync(headers: Map<String, String>?, json: String, url: String): String? =
        request(url, headers, json)

    fun getJsonFromUrlSync(url: String): String? = request(url, null, null)

    private fun request(url: String, headers: Map<String, String>?, body: String?): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // A null body keeps the default GET, so getJsonFromUrlSync never writes a request
            // body.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode is what sends the request and waits for the answer; a 404, for
            // example, is logged here and gives null without reading the body.
            if (connection.responseCode !in 200..299) {
                LogTool.e(TAG, "%s answered %d", url, connection.responseCode)
                null
            } else {
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            }
        } catch (e: Exception) {
            LogTool.e(TAG, "%s failed: %s", url, e.toString())
            null
        } finally {
            connection?.disconnect()
        }
    }
}
