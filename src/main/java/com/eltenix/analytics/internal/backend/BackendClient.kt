/*
 * Each call opens a fresh connection, writes the body as one POST and reads the whole answer
 * before disconnecting, so no connection is held between calls.
 */
package com.eltenix.analytics.internal.backend

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON to the analytics backend at baseUrl and returns its JSON answer. Anything but HTTP
 * 200 throws IOException.
 */
internal class BackendClient(private val baseUrl: String) {
    fun post(path: String, body: JSONObject): JSONObject {
        // A trailing slash on baseUrl is dropped, so a path starting with "/" joins it without a
        // double slash.
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Backend answered ${connection.responseCode} to $path")
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
