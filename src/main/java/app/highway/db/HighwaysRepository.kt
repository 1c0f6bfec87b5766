/*
 * Wraps a highway DAO for reading names, IDs and favorites, and for marking a highway as a
 * favorite under a shared lock. It also posts the highway's ID to a road conditions page and scans
 * the reply line by line. From that it builds an HTML body and a plain-text message, which go into
 * a HighwayViewModel.Details. conditionsHash runs the same fetch, then hashes only the content
 * before the last-reported text, so a new timestamp alone does not change the result.
 */
package app.highway.db

import android.util.Log
import app.net.HttpClient
import app.highways.viewmodel.HighwayViewModel
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Date

class HighwaysRepository(@JvmField val dao: HighwayDao) {
    /**
     * Guards addFavorite so that concurrent calls set the favorite fields and update the row one
     * at a time.
     */
    @JvmField val lock = Object()

    @JvmField
    val highwayNames = dao.loadHighwayNames()
    @JvmField
    val favoriteHighways = dao.loadFavoritesLive()
    val highwayDao: HighwayDaoImpl get() = dao as HighwayDaoImpl

    fun getHighwayIds(): List<Int> = dao.loadHighwayIds()

    fun countHighways():Int {
        return dao.countHighways()
    }

    fun addFavorite(highway: Highway, time: Int) {
        synchronized(lock) {
            try {
                // The flags are set on the caller's object before update, so that object carries
                // them whether or not the update succeeds.
                highway.isFavorite = true
                highway.favoriteIndex = time
                (dao as HighwayDaoImpl).update(highway)
            } catch(e: Exception) {
                Log.e(TAG, "Failed to add favorite, selected highway not in database: " + highway)
            }
        }
    }

    fun addFavoriteNow(highway: Highway) {
        // Divides milliseconds by 1000 to get epoch seconds, which become the favoriteIndex used
        // as the favorite's time.
        val now = Date().time / 1000
        addFavorite(highway, now.toInt())
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun fetchConditions(highway: Highway): HighwayViewModel.Details {
        return try {
            val client = HttpClient()
            client.addFormParam("roadnumber", highway.id.toString())
            client.addFormParam("submit", "Search")
            val response = client.postStream(URL)
            val details = StringBuffer("<!DOCTYPE html><head></head><body>")
            details.appendLine("<p style=\"word-wrap: break-word;\">")
            val message = StringBuffer("${highway.name} Conditions\n\n")
            var lastReported = ""
            // forecast is true while inside a section that a <strong> line opened. Each line in
            // the section is copied until one containing </p>. For example, "<strong>I
            // 5</strong>", "Closed", "</p>", "<p>Chains", "</p>", "x" keeps both paragraphs,
            // because the next line after each </p> is checked for <p>. That checked line is not
            // read again; "x" is handled outside a section.
            BufferedReader(InputStreamReader(response)).use { reader ->
                var forecast = false
                var line: String? = reader.readLine()
                while(line != null) {
                    if(forecast) {
                        if(line.contains("</p>")) {
                            details.appendLine("<br />")
                            message.appendLine("")
                            line = reader.readLine()
                            // A paragraph that directly follows keeps the forecast section going
                            forecast = line != null && line.contains("<p>")
                            continue
                        } else {
                            details.append(line)
                            message.appendLine(line.toPlainText())
                        }
                    } else {
                        if(line.contains("<strong>")) {
                            forecast = true
                            details.appendLine("<br />").appendLine(line)
                            message.append(line.toPlainText())
                        } else if (line.startsWith("This highway information is the latest reported as of ")) {
                            lastReported = line.replace(
                                "This highway information is the latest reported as of ",
                                "Information last reported:<br />"
                            )
                        }
                    }
                    line = reader.readLine()
                }
            }
            details.appendLine("<br />").appendLine(lastReported)
            message.appendLine(lastReported.toPlainText())
            details.append("</p></body></html>")
            val detail =
                HighwayViewModel.Details(details.toString())
            detail.message = message.toString()
            detail
        } catch(e: HttpClient.HttpStatusException) {
            Log.e(TAG, "Failed to refresh highways. ${e.message}")
            val fail = HighwayViewModel.Details("")
            fail.setStatus("Unable to retrieve highway information.\nCheck network connection and try again.")
            fail
        } catch(e: HttpClient.NetworkException) {
            Log.e(TAG, "Failed to refresh highways. ${e.message}")
            val fail = HighwayViewModel.Details( "")
            fail.setStatus("It looks like you're offline.\nCheck your connection and try again.")
            fail
        } catch(e: Exception) {
            Log.e(TAG, "Failed to refresh highways. ${e.message}")
            val fail = HighwayViewModel.Details("")
            fail.setStatus("An unexpected error occurred.\nCheck your connection and try again.")
            fail
        }
    }

    /**
     * Strips the simple HTML tags of the conditions page, turning line breaks into newlines.
     */
    private fun String.toPlainText(): String {
        return replace("<br />", "\n")
            .replace("<em>", "")
            .replace("</em>", "")
            .replace("<p>", "")
            .replace("</p>", "")
            .replace("<strong>", "")
            .replace("</strong>", "")
    }

    /**
     * Hash of the highway details up to the last reported time, so that only the content counts.
     * Returns 0 when the details could not be fetched.
     */
    fun conditionsHash(highway: Highway): Int {
        val details = fetchConditions(highway)
        // Only the HTML details are hashed; the plain-text message is ignored.
        return if(details.status.isEmpty()) {
            val i = details.details.indexOf("Information last reported")
            // Successful details begin with the DOCTYPE prefix, so the marker is never at index 0.
            // When the marker is missing (-1), the whole text is hashed.
            val s = if(i > 0) {
                details.details.substring(0, i)
            } else {
                details.details
            }
            s.hashCode()
        } else {
            0
        }
    }

    companion object {
        const val TAG = "HighwaysRepository"
        /**
         * Endpoint that receives the roadnumber and submit form fields.
         */
        val URL = "https://roads.dot.ca.gov/roadscell.php"
    }
}
