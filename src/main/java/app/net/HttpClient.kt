/*
 * Wraps HttpURLConnection for GET requests returned as text or as a stream, and for POST requests
 * built from the instance's headers, form parameters and body. Each request opens its own
 * connection with 8-second connect and read timeouts and maps the status. 400, 404, 408 and 504
 * raise HttpStatusException, any other non-200 code raises NetworkException, and an IOException is
 * logged and rethrown as NetworkException. The headers, formParams and body fields are read only
 * by postStream, and nothing in the class clears them, so a reused instance sends them again.
 */
package app.net

import android.util.Log
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class HttpClient {

    /**
     * Raised for the mapped status codes and for a body that fails to read in fetchText.
     */
    class HttpStatusException(s: String) : Exception(s)
    /**
     * The message is nullable because it is taken from an IOException message, which may be null.
     */
    class NetworkException(s: String?) : Exception(s)

    /**
     * Filled by addFormParam or addParameter and sent only as a URL-encoded POST body; a repeated
     * key keeps the last value.
     */
    val formParams: HashMap<String, String> = HashMap()
    val headers: HashMap<String, String> = HashMap()
    var body: String = ""

    fun addFormParam(key: String, value: String) {
        formParams[key] = value
    }

    fun addParameter(key: String, value: String) = addFormParam(key, value)

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    @Throws(HttpStatusException::class, NetworkException::class)
    fun fetchText(url: String): String {
        val conn =
            try {
                (URL(url).openConnection() as HttpURLConnection).apply {
                    readTimeout = 8000
                    connectTimeout = 8000
                    requestMethod = "GET"
                    doInput = true
                    connect()
                    // A non-OK connection is disconnected before its status becomes an exception.
                    // HttpStatusException and NetworkException are not IOExceptions, so they pass
                    // the catch below without being logged.
                    if (responseCode != HttpURLConnection.HTTP_OK) disconnect()
                    when (responseCode) {
                        HttpURLConnection.HTTP_BAD_REQUEST -> throw HttpStatusException("bad request")
                        HttpURLConnection.HTTP_NOT_FOUND -> throw HttpStatusException("not found")
                        HttpURLConnection.HTTP_CLIENT_TIMEOUT -> throw HttpStatusException("timeout")
                        HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> throw HttpStatusException("timeout")
                        HttpURLConnection.HTTP_OK -> {
                            // happy
                        }
                        else -> throw NetworkException("failed")
                    }
                }
            } catch (e: IOException) {
                // Reached for a malformed URL, an unreachable host, a timeout or a failure while
                // reading the status.
                Log.e("CalRoadReport", "Error loading url $url. ${e.message}")
                throw NetworkException(e.message)
            }
        return try {
            val buffer = StringBuffer()
            // readLine drops line terminators, so lines are joined with no separator: a body of
            // "a\nb" returns "ab". use closes the reader and the connection's input stream.
            BufferedReader(InputStreamReader(conn.inputStream)).use {
                var inputLine = it.readLine()
                while (inputLine != null) {
                    buffer.append(inputLine)
                    inputLine = it.readLine()
                }
            }
            return buffer.toString()
        } catch (e: Exception) {
            // Any failure while reading, including an IOException partway through the body,
            // becomes HttpStatusException rather than NetworkException.
            throw HttpStatusException("bad data")
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun buildQuery(params: HashMap<String, String>): String {
        val sb = StringBuilder()
        var first = true
        // Pairs come out in HashMap order, not insertion order. Each key and value is
        // form-encoded, so {"q": "a b&c"} yields "q=a+b%26c"; an empty map yields "".
        for ((key, value) in params) {
            if (first)
                first = false
            else
                sb.append("&")

            sb.append(URLEncoder.encode(key, "UTF-8"))
            sb.append("=")
            sb.append(URLEncoder.encode(value, "UTF-8"))
        }
        return sb.toString()
    }


    @Throws(HttpStatusException::class, NetworkException::class)
    fun openStream(url: String): InputStream {
        return try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                readTimeout = 8000
                connectTimeout = 8000
                requestMethod = "GET"
                doInput = true
                connect()
                if (responseCode != HttpURLConnection.HTTP_OK) disconnect()
                when (responseCode) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> throw HttpStatusException("bad request")
                    HttpURLConnection.HTTP_NOT_FOUND -> throw HttpStatusException("not found")
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT -> throw HttpStatusException("timeout")
                    HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> throw HttpStatusException("timeout")
                    HttpURLConnection.HTTP_OK -> {
                        // happy
                    }
                    else -> throw NetworkException("failed")
                }
            }.inputStream
        } catch (e: IOException) {
            Log.e("CalRoadReport", "Error loading url $url. ${e.message}")
            throw NetworkException(e.message)
        }
    }

    @Throws(HttpStatusException::class, NetworkException::class)
    fun fetch(url: String) = fetchText(url)

    @Throws(HttpStatusException::class, NetworkException::class)
    fun get(url: String) = fetchText(url)

    @Throws(HttpStatusException::class, NetworkException::class)
    fun post(url: String) = postStream(url)

    @Throws(HttpStatusException::class, NetworkException::class)
    fun getPostStream(url: String) = postStream(url)

    @Throws(HttpStatusException::class, NetworkException::class)
    fun postStream(url: String): InputStream {
        return try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                readTimeout = 8000
                connectTimeout = 8000
                requestMethod = "POST"
                doInput = true
                doOutput = true
                // headers
                for ((key, value) in headers) {
                    setRequestProperty(key, value)
                }
                // form fields
                if (formParams.isNotEmpty()) {
                    val writer =
                        BufferedWriter(
                            OutputStreamWriter(
                                this.outputStream,
                                StandardCharsets.UTF_8
                            )
                        )
                    // Closing the writer also closes the connection's output stream.
                    // So it is only flushed here, and the body can follow.
                    writer.let {
                        it.write(buildQuery(formParams))
                        it.flush()
                    }
                }
                // body
                if (this@HttpClient.body.isNotEmpty()) {
                    val writer =
                        BufferedWriter(
                            OutputStreamWriter(
                                this.outputStream,
                                StandardCharsets.UTF_8
                            )
                        )
                    // use closes the writer and the request's output stream, which ends the
                    // request body.
                    writer.use {
                        it.write(this@HttpClient.body)
                    }
                }
                // After output was written the connection is already open and connect() has no
                // effect; with no form params and no body, this call opens it and nothing is
                // written.
                connect()
                if (responseCode != HttpURLConnection.HTTP_OK) disconnect()
                when (responseCode) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> throw HttpStatusException("bad request")
                    HttpURLConnection.HTTP_NOT_FOUND -> throw HttpStatusException("not found")
                    HttpURLConnection.HTTP_CLIENT_TIMEOUT -> throw HttpStatusException("timeout")
                    HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> throw HttpStatusException("timeout")
                    HttpURLConnection.HTTP_OK -> {
                        // happy
                    }
                    else -> throw NetworkException("failed")
                }
            }.inputStream
        } catch (e: IOException) {
            // Write failures while sending form params or the body also end up here, since they
            // are IOExceptions.
            Log.e("CalRoadReport", "Error loading url $url. ${e.message}")
            throw NetworkException(e.message)
        }
    }
}
