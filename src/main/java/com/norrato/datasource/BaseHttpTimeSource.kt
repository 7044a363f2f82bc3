/*
 * Base of the time sources that can read an HTTP time API. fetchUrl sends one GET on the IO
 * dispatcher, with connect and read timeouts, and returns the response body, or the failure as a
 * failed Result. Subclasses pull the millisecond timestamp out of the body in parseTimestamp.
 */
package com.norrato.datasource

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseHttpTimeSource : TimeSource {

    protected suspend fun fetchUrl(url: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                if (connection.responseCode !in 200..299) {
                    throw IOException("HTTP ${connection.responseCode}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
    }

    abstract fun parseTimestamp(response: String): Long?
}
