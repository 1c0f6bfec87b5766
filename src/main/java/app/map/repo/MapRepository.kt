/*
 * Keeps a local store of map items in step with remote feeds and builds the detail shown for one
 * item. The items are cameras from three feeds, message signs, rest areas, highway information,
 * chain controls and road closures. Each refresh method downloads one feed, parses it with string
 * searches, an XML pull parser or JSON, and writes MapItem rows through mapDao. On failure it
 * returns false or rethrows. The load*Detail methods reuse an item's stored data while the
 * matching companion timestamp is under five minutes old; otherwise they refresh and reread the
 * item by name. A single LoadState LiveData carries refresh progress under several names.
 */
package app.map.repo

import android.util.Log
import android.util.Xml
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.net.HttpClient
import org.jetbrains.anko.doAsync
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Only addFavoriteAt and removeFavorite dispatch their work with doAsync. Every other method does
 * its downloads and mapDao calls in sequence on whatever thread calls it.
 */
class MapRepository(
    @JvmField val mapDao: MapItemDao) {

    /**
     * Makes the doAsync blocks of addFavoriteAt and removeFavorite in this repository run one at a
     * time, so their flag writes and mapDao.update calls do not interleave.
     */
    private val favoritesLock = Any()
    /**
     * Both favorite lists are taken from mapDao once, at construction. This class never reassigns
     * them, so what they emit depends only on the DAO's LiveData.
     */
    val favoriteCameras: LiveData<List<MapItem>> = mapDao.getFavoriteCameras()
    val favoriteNonCameras: LiveData<List<MapItem>> = mapDao.getFavoriteNonCameras()

    private val camerasLock = Any()

    private val messageSignsLock = Any()

    private val highwayLock = Any()

    /** Locks the Java cache checks hold around their CMS, message-sign and rest-area refreshes. */
    @JvmField val sync = Any()
    /**
     * This is the same object as messageSignsLock, so locking either name takes the same monitor.
     */
    @JvmField val messageSignsSync = messageSignsLock
    @JvmField val restSync = Any()

    /**
     * The one MutableLiveData behind refreshState, stateLoading and loadState. stateLoading is the
     * only public name typed as mutable.
     */
    private val mutableState = MutableLiveData<LoadState>()
    /**
     * Because this is a var, reassigning it moves loadState to the new LiveData, since loadState
     * reads it on every access. stateLoading keeps pointing at the original mutableState.
     */
    var refreshState: LiveData<LoadState> = mutableState
    /** The same state under the names RefreshMapItems (stateLoading) and MapActivity (loadState) use. */
    @JvmField val stateLoading: MutableLiveData<LoadState> = mutableState
    val loadState: LiveData<LoadState> get() = refreshState

    init {
        // The state starts as not loading with an empty error string. Setting value directly means
        // the repository has to be constructed on the main thread, because
        // MutableLiveData.setValue requires it.
        mutableState.value = LoadState(false)
    }

    fun addFavorite(item: MapItem) {
        // The index is the current time in whole seconds, so a favorite added later gets a larger
        // favoriteIndex than earlier ones. For example, a Date().time of 5,000,123 ms gives 5,000.
        addFavoriteAt(item, (Date().time / 1000).toInt())
    }

    /**
     * Sets the flag and index on the passed object, then writes it on a background thread, and
     * returns before the write happens. Any exception from mapDao.update is logged and swallowed,
     * so callers get no failure signal.
     */
    fun addFavoriteAt(item: MapItem, favoriteIndex: Int) {
        doAsync {
            synchronized(favoritesLock) {
                try {
                    item.isFavorite = true
                    item.favoriteIndex = favoriteIndex
                    mapDao.update(item)
                } catch (e: Exception) {
                    Log.e("MapRepository", "Failed to add favorite, selected item not in database: " + item)
                }
            }
        }
    }

    fun removeFavorite(item: MapItem) {
        doAsync {
            synchronized(favoritesLock) {
                try {
                    item.isFavorite = false
                    // An index of -1 marks an item with no favorite position.
                    item.favoriteIndex = -1
                    mapDao.update(item)
                } catch (e: Exception) {
                    Log.e("MapRepository", "Failed to remove favorite, selected item not in database: " + item)
                }
            }
        }
    }

    /**
     * Handles ca_cam, nv_cam and or_cam in that order. For each type it reads the stored rows and,
     * only when none exist, runs that type's refresh and reads again. A failed refresh leaves that
     * type's share of the list empty. Stored rows are never refreshed here, so a filled table is
     * returned as it is. The ca_cam refresh starts at attempt 1, so it can retry once with the
     * script address found on the map page.
     */
    fun getCameras(): List<MapItem> {
        val cameras = mutableListOf<MapItem>()
        var items = mapDao.getByType("ca_cam")
        if (items.isEmpty() && refreshCameras(1)) {
            items = mapDao.getByType("ca_cam")
        }
        cameras.addAll(items)

        items = mapDao.getByType("nv_cam")
        if (items.isEmpty() && refreshNvCameras()) {
            items = mapDao.getByType("nv_cam")
        }
        cameras.addAll(items)

        items = mapDao.getByType("or_cam")
        if (items.isEmpty() && refreshOrCameras()) {
            items = mapDao.getByType("or_cam")
        }
        cameras.addAll(items)
        return cameras
    }

    /** The names RestoreSavedState uses for mapDao and refreshCms(). */
    val dao: MapItemDao get() = mapDao
    fun refreshItems() = refreshCms()

    /** The name RefreshMapItems uses for refreshCameras. */
    fun refreshCaCameras(attempt: Int) = refreshCameras(attempt)

    /**
     * The result depends on the item's url. A .m3u8 url is treated as a stream, taking item.data
     * as the image when it ends in .jpg. A .jpg url is a still image. Any other url is downloaded
     * as a page, from which a weather script address, a stream or image address and a weather text
     * are scraped. The url tests lowercase it, so ".M3U8" also matches, but the .jpg test on
     * item.data is case-sensitive. HttpClient exceptions reach the caller.
     */
    @Throws(HttpClient.HttpStatusException::class, HttpClient.NetworkException::class)
    fun loadDetail(item: MapItem): Detail {
        val url = item.url
        if (url.lowercase(Locale.getDefault()).endsWith(".m3u8")) {
            val detail = Detail("")
            detail.streamUrl = url
            if (item.data.endsWith(".jpg")) {
                detail.imageUrl = item.data
            }
            return detail
        }
        if (url.lowercase(Locale.getDefault()).endsWith(".jpg")) {
            val detail = Detail("")
            detail.imageUrl = url
            return detail
        }

        // Only plain-http addresses that contain the same host marker the script search looks for
        // are switched to https. Every other url is fetched as given.
        val source = if (url.startsWith("http:") && url.contains("cwwp2")) url.replace("http:", "https:") else url
        val html = HttpClient().fetchText(source)

        // Walks each "<script" tag in order. The first script whose body contains the marker
        // supplies the weather address, read from the first src= after that tag's start. The +5
        // skips the four characters of src= and the opening quote, and the address runs to the
        // next quote.
        var start = html.indexOf("<script", 0)
        var detailUrl = ""
        while (start > 0) {
            val js = html.substring(start, html.indexOf("</script>", start))
            if (js.contains("cwwp2")) {
                start = html.indexOf("src=", start) + 5
                detailUrl = html.substring(start, html.indexOf("\"", start))
                break
            }
            start = html.indexOf("<script", start + 7)
        }
        // Without a weather address an empty Detail is returned, even when the page holds a stream
        // or image address.
        if (detailUrl.isEmpty()) return Detail("")

        var imageUrl = ""
        var streamUrl = ""
        start = html.indexOf("sourceURL", start)
        if (start < 0) {
            start = html.indexOf("videoStreamURL", start)
        }
        var end = if (start > 0) html.indexOf("m3u8", start) else -1
        if (start > 0 && end > 0) {
            start = html.indexOf("http", start)
            streamUrl = html.substring(start, end + 4).replace("\\", "")
        }
        // With no stream, the still image is taken from cctvImage, or else posterURL, through the
        // end of the next "jpg" (end + 3). If that also fails, an empty Detail is returned and no
        // weather is fetched.
        if (streamUrl.isEmpty()) {
            start = html.indexOf("cctvImage", 0)
            if (start < 0) {
                start = html.indexOf("posterURL", start)
            }
            end = if (start > 0) html.indexOf("jpg", start) else -1
            if (start > 0 && end > 0) {
                start = html.indexOf("http", start)
                imageUrl = html.substring(start, end + 3).replace("\\", "")
            }
            if (imageUrl.isEmpty()) return Detail("")
        } else {
            // With a stream the poster image is optional. posterFrameURL is preferred over
            // posterURL, and when neither is found imageUrl stays empty without failing.
            start = html.indexOf("posterFrameURL", 0)
            if (start < 0) {
                start = html.indexOf("posterURL", 0)
            }
            if (start > 0) {
                end = html.indexOf("jpg", start)
                if (end > 0) {
                    start = html.indexOf("http", start)
                    imageUrl = html.substring(start, end + 3).replace("\\", "")
                }
            }
        }

        // The weather address is fetched as text. An empty response skips the whole message, and
        // the Detail then carries only the image and stream addresses.
        val weather = HttpClient().fetchText(detailUrl)
        val message = StringBuilder()
        if (!weather.isEmpty()) {
            // Each value goes through extractJsonValue, so a missing key yields "" and its part of
            // the message is left out. The header line appears when either the date or the time is
            // present.
            var date = extractJsonValue(weather, "localDate")
            var time = extractJsonValue(weather, "localTime")
            if (!date.isEmpty() || !time.isEmpty()) {
                message.append("Weather forecast as of ").append(time).append(" ").append(date)
                message.append(":\n")
            }
            var period: String
            var summary: String
            // The result reads like "High: 72°F - Today:   Sunny", then "Low:  55°F - Tonight:
            // Clear", then lines for sunrise, sunset and elevation. "Low:  " and "Sunset:  " carry
            // an extra space so they have the same width as "High: " and "Sunrise: ".
            val temperature = extractJsonValue(weather, "temperatureHigh")
            if (!temperature.isEmpty()) {
                message.append("High: ")
                message.append(temperature)
                message.append("\u00B0F")
            }
            period = extractJsonValue(weather, "periodName0")
            summary = extractJsonValue(weather, "weatherSummary0")
            if (!period.isEmpty() && !summary.isEmpty()) {
                message.append(" - ")
                message.append(period)
                message.append(": ")
                if (period == "Today") {
                    message.append("  ")
                }
                message.append(summary)
            }
            // This newline and the one after the low line are always appended, so both lines exist
            // even when their values are empty.
            message.append("\n")
            val low = extractJsonValue(weather, "temperatureLow")
            if (!low.isEmpty()) {
                message.append("Low:  ")
                message.append(low)
                message.append("\u00B0F")
            }
            period = extractJsonValue(weather, "periodName1")
            summary = extractJsonValue(weather, "weatherSummary1")
            if (!period.isEmpty() && !summary.isEmpty()) {
                message.append(" - ").append(period).append(": ").append(summary)
            }
            message.append("\n")
            val sunrise = extractJsonValue(weather, "sunrise")
            if (!sunrise.isEmpty()) {
                message.append("Sunrise: ")
                message.append(sunrise)
                message.append("\n")
            }
            val sunset = extractJsonValue(weather, "sunset")
            if (!sunset.isEmpty()) {
                message.append("Sunset:  ")
                message.append(sunset)
                message.append("\n")
            }
            val elevation = extractJsonValue(weather, "elevation")
            if (!elevation.isEmpty()) {
                message.append("Elevation: ").append(elevation).append(" feet").append("\n")
            }
            message.append("\n")
        }

        val detail = Detail(message.toString())
        detail.imageUrl = imageUrl
        detail.streamUrl = streamUrl
        return detail
    }

    /**
     * Within five minutes of the last refreshCms (300,000 ms), the stored sign JSON is returned;
     * for example, 120,000 ms since the refresh takes this path. Otherwise the sign's district
     * file, which refreshCms stored as the item's url, is downloaded again and searched for a sign
     * whose locationName equals item.name. This path neither writes the database nor moves
     * lastCmsRefresh. Network and JSON exceptions reach the caller.
     */
    fun loadCmsDetail(item: MapItem): Detail {
        val now = Date()
        var itemTime = now.time - lastCmsRefresh
        if (itemTime < 5 * 60 * 1000) {
            return Detail(item.data)
        }

        val json = HttpClient().fetchText(item.url)
        val signs = JSONObject(json).getJSONArray("data")
        for (i in 0 until signs.length()) {
            val sign = signs.getJSONObject(i).getJSONObject("cms")
            var location = sign.getJSONObject("location")
            // The name must match exactly, and the first sign in the file with that name wins when
            // names repeat.
            if (location.getString("locationName") == item.name) {
                return Detail(sign.toString())
            }
        }
        Log.e("MapRepository", "Message sign not found: " + item.name)
        val detail = Detail("")
        detail.message = "Unable to retrieve message sign information.\nThis message sign may be offline."
        return detail
    }

    /**
     * Applies the same five-minute rule against lastHighwayRefresh. Otherwise the whole highway
     * feed is refreshed with throwsException true, so network and parse errors reach the caller. A
     * name that is gone after the refresh, or a refresh that found no placemarks, yields the "no
     * longer available" message.
     */
    fun loadHighwayDetail(item: MapItem): Detail {
        val now = Date()
        var itemTime = now.time - lastHighwayRefresh
        if (itemTime < 5 * 60 * 1000) {
            return Detail(item.data)
        }

        val message: String
        if (refreshHighwayInfo(true)) {
            // Refetch the item since a refresh occurred and its data may have changed
            val refreshedItem = mapDao.getByName(item.name)
            if (refreshedItem != null) {
                return Detail(refreshedItem.data)
            }
        }
        message = "This item is no longer available.\nCheck the live map for latest highway info."
        val detail = Detail("")
        detail.message = message
        return detail
    }

    /**
     * Chain-control counterpart of loadHighwayDetail. It returns cached data when under five
     * minutes have passed since lastChainControlRefresh; otherwise it runs a throwing refresh and
     * rereads the item by name. It falls back to a message when the name is gone or nothing was
     * parsed.
     */
    fun loadChainControlDetail(item: MapItem): Detail {
        val now = Date()
        var itemTime = now.time - lastChainControlRefresh
        if (itemTime < 5 * 60 * 1000) {
            return Detail(item.data)
        }

        val message: String
        if (refreshChainControl(true)) {
            // Refetch the item since a refresh occurred and its data may have changed
            val refreshedItem = mapDao.getByName(item.name)
            if (refreshedItem != null) {
                return Detail(refreshedItem.data)
            }
        }
        message = "This item is no longer available.\nCheck the live map for latest chain control info."
        val detail = Detail("")
        detail.message = message
        return detail
    }

    /**
     * Road-closure counterpart of the same pattern, keyed on lastRoadClosureRefresh. A refresh
     * that parses nothing returns false and leads to the fallback message.
     */
    fun loadRoadClosureDetail(item: MapItem): Detail {
        val now = Date()
        var itemTime = now.time - lastRoadClosureRefresh
        if (itemTime < 5 * 60 * 1000) {
            return Detail(item.data)
        }

        val message: String
        if (refreshRoadClosures(true)) {
            // Refetch the item since a refresh occurred and its data may have changed
            val refreshedItem = mapDao.getByName(item.name)
            if (refreshedItem != null) {
                return Detail(refreshedItem.data)
            }
        }
        message = "This item is no longer available.\nCheck the live map for latest road closures."
        val detail = Detail("")
        detail.message = message
        return detail
    }

    /**
     * Message-sign version of the pattern. Unlike the other kinds, a missing sign and a failed
     * refresh both give the same offline text. refreshMessageSigns returns false without throwing
     * when the feed yields no signs.
     */
    fun loadMessageSignDetail(item: MapItem): Detail {
        val now = Date()
        var itemTime = now.time - lastMessageSignRefresh
        if (itemTime < 5 * 60 * 1000) {
            return Detail(item.data)
        }

        val message: String
        if (refreshMessageSigns(true)) {
            // Refetch the item since a refresh occurred and its data may have changed
            val refreshedItem = mapDao.getByName(item.name)
            if (refreshedItem != null) {
                return Detail(refreshedItem.data)
            }
            message = "Unable to retrieve message sign information.\nThis message sign may be offline."
        } else {
            message = "Unable to retrieve message sign information.\nThis message sign may be offline."
        }
        val detail = Detail("")
        detail.message = message
        return detail
    }

    /**
     * Rest-area version of the pattern, keyed on lastRestAreaRefresh. The returned data is the
     * placemark description that refreshRestAreas stored.
     */
    fun loadRestAreaDetail(item: MapItem): Detail {
        val now = Date()
        var itemTime = now.time - lastRestAreaRefresh
        if (itemTime < 5 * 60 * 1000) {
            return Detail(item.data)
        }

        val message: String
        if (refreshRestAreas(true)) {
            // Refetch the item since a refresh occurred and its data may have changed
            val refreshedItem = mapDao.getByName(item.name)
            if (refreshedItem != null) {
                return Detail(refreshedItem.data)
            }
        }
        message = "This item is no longer available.\nCheck the live map for latest rest area locations."
        val detail = Detail("")
        detail.message = message
        return detail
    }

    /**
     * Downloads all twelve district status files before touching the database. An exception in any
     * district therefore leaves the stored signs unchanged, and the method either rethrows or logs
     * and returns false. Each row stores the district file address as url and the full cms JSON as
     * data, which loadCmsDetail later parses again. replaceAll then writes every parsed sign, and
     * lastCmsRefresh is stamped.
     */
    fun refreshCms(throwsException: Boolean = false): Boolean {
        try {
            val locations = ArrayList<MapItem>()
            // One status file per district, districts 1 to 12
            for (district in 1..12) {
                // Both placeholders take the district number. For example, district 3 appears as 3
                // in the directory and as 03 in the file name.
                val url = String.format("https://cwwp2.dot.ca.gov/data/d%d/cms/cmsStatusD%02d.json", district, district)
                BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { reader ->
                    val signs = JSONObject(reader.readText()).getJSONArray("data")
                    for (i in 0 until signs.length()) {
                        val sign = signs.getJSONObject(i).getJSONObject("cms")
                        val location = sign.getJSONObject("location")
                        var hasMessage = 0
                        // The flag is 1 only for a sign whose inService is "true" in any letter
                        // case and whose phase1 has at least one non-empty line. A sign out of
                        // service stays 0 whatever it shows. A missing key makes getString throw,
                        // which aborts the whole refresh.
                        if (sign.getString("inService").equals("true", ignoreCase = true)) {
                            val phase1 = sign.getJSONObject("message").getJSONObject("phase1")
                            if (phase1.getString("phase1Line1").isNotEmpty()
                                || phase1.getString("phase1Line2").isNotEmpty()
                                || phase1.getString("phase1Line3").isNotEmpty()
                            ) {
                                hasMessage = 1
                            }
                        }
                        val name = location.getString("locationName")
                        // An unparseable coordinate becomes 0.0 rather than failing the refresh.
                        val lat = location.getString("latitude").toDoubleOrNull() ?: 0.0
                        val lng = location.getString("longitude").toDoubleOrNull() ?: 0.0
                        locations.add(MapItem(name, url, sign.toString(), "cms_other", lat, lng, hasMessage))
                    }
                }
            }

            // An empty result returns false before any write, leaving the old rows and
            // lastCmsRefresh as they were.
            if (locations.isEmpty()) return false
            // Stale signs are deleted only when more than 900 are parsed, and favorites are never
            // put in the delete list. With a smaller list, old rows that are missing from the feed
            // stay.
            if (locations.size > 900) {
                var deleteItems = mutableListOf<MapItem>()
                val existingItems = mapDao.getByType("cms_other")
                for (item in existingItems) {
                    if (!item.isFavorite
                        && !containsItem(locations, item.name)
                    ) {
                        deleteItems.add(item)
                    }
                }
                if (deleteItems.isNotEmpty()) {
                    mapDao.deleteAll(deleteItems)
                }
            }
            mapDao.replaceAll(locations)
            lastCmsRefresh = Date().time
            return true
        } catch (e: Exception) {
            if (throwsException) throw e
            Log.e("MapRepository", "Failed to refresh cms. " + e.message)
        }
        return false
    }

    /**
     * Attempt 1 reads the location script named after today's date in yyyy-MM-dd. Any higher
     * attempt first scrapes the map page for the line naming cctvLocations. A file that turns out
     * to be an HTML page triggers one retry with attempt 2, and a second HTML page ends with
     * false. Rows go through insertAll rather than replaceAll, and no refresh time is stored.
     * Every exception is logged and gives false.
     */
    fun refreshCameras(attempt: Int): Boolean {
        try {
            val locations = ArrayList<MapItem>()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            var url = "https://cwwp2.dot.ca.gov/vm/js/cctvLocations[DATE].js"
                .replace("[DATE]", dateFormat.format(Date()))
            if (attempt > 1) {
                BufferedReader(InputStreamReader(HttpClient().openStream("https://cwwp2.dot.ca.gov/vm/iframemap.htm"))).use { reader ->
                    var line = reader.readLine()
                    while (line != null && !line.contains("cctvLocations")) {
                        line = reader.readLine()
                    }
                    if (line != null) {
                        // The address lies between src=" (start + 5) and the following "> on that
                        // line. If either marker is missing, or src= sits at index 0, the dated
                        // address is kept.
                        val start = line.indexOf("src=", 0)
                        val end = line.indexOf("\">", 0)
                        if (start > 0 && end > 0) {
                            url = line.substring(start + 5, end)
                        }
                    }
                }
            }

            lateinit var name : String
            lateinit var address : String
            lateinit var latitude : String
            lateinit var longitude : String
            BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    // Only lines starting with "cctv" are entries. The text after the first single
                    // quote is taken, and the character right after the first "htm" in it is the
                    // field separator. That text, minus its first two characters, is split on the
                    // separator. Lines with fewer than four fields are skipped.
                    if (line.startsWith("cctv")) {
                        var startIndex = line.indexOf("'", 0) + 1
                        var str = line.substring(startIndex)
                        startIndex = str.indexOf("htm", 0) + 3
                        val separator = str.substring(startIndex, startIndex + 1)
                        val values = str.drop(2).split(separator)
                        if (values.size >= 4) {
                            // Fields 0 to 3 are read as address, longitude, latitude and name. The
                            // address becomes the item's url and data is left empty.
                            name = values[3]
                            address = values[0]
                            latitude = values[2]
                            longitude = values[1]
                            val lat = latitude.toDoubleOrNull() ?: 0.0
                            val lng = longitude.toDoubleOrNull() ?: 0.0
                            locations.add(MapItem(name, address, "", "ca_cam", lat, lng))
                        }
                    } else if (line.startsWith("<!DOCTYPE HTML>")) {
                        // The retry runs while this reader is still open, and its result becomes
                        // this call's result.
                        if (attempt == 1) {
                            return refreshCameras(attempt + 1)
                        }
                        return false
                    }
                    line = reader.readLine()
                }
            }

            if (locations.isEmpty()) return false
            // Stale cameras that are not favorites are deleted only when more than 1000 are
            // parsed. A smaller list is written with insertAll without deleting anything first.
            if (locations.size > 1000) {
                var deleteItems = mutableListOf<MapItem>()
                val existingItems = mapDao.getByType("ca_cam")
                for (item in existingItems) {
                    if (!item.isFavorite
                        && !containsItem(locations, item.name)
                    ) {
                        deleteItems.add(item)
                    }
                }
                if (deleteItems.isNotEmpty()) {
                    mapDao.deleteAll(deleteItems)
                }
            }
            mapDao.insertAll(locations)
            return true
        } catch (e: Exception) {
            Log.e("MapRepository", "Failed to refresh cameras. " + e.message)
        }
        return false
    }

    /**
     * Reads the camera tour XML with a pull parser. Each Camera element resets the fields, and its
     * children then fill the name, stream address, image address and coordinates until the
     * matching Camera end tag. The stream address becomes the item's url and the image address its
     * data. All database work happens inside the use block, so the stream stays open until the
     * write ends. More than 400 parsed cameras enables deletion of stale cameras that are not
     * favorites.
     */
    fun refreshNvCameras(): Boolean {
        try {
            var locations = ArrayList<MapItem>()

            lateinit var name : String
            lateinit var url : String
            var imageUrl = ""
            var latitude = 0.0
            var longitude = 0.0
            var streamingUrl = ""
            BufferedReader(InputStreamReader(HttpClient().openStream("https://nvroads.com/services/CameraProxy.svc/cameras/tours/All%20NDOT/xml"))).use { reader ->
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(reader)
                // After setInput the parser sits on START_DOCUMENT. This next() moves to the root
                // element, and the loop's own next() then moves past it, so the root's start tag
                // is never examined.
                parser.next()
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue
                    }
                    if (parser.name.equals("Camera")) {
                        name = ""
                        url = ""
                        imageUrl = ""
                        latitude = 0.0
                        longitude = 0.0
                        streamingUrl = ""
                        while (!(parser.next() == XmlPullParser.END_DOCUMENT ||
                              (parser.eventType == XmlPullParser.END_TAG &&
                               parser.name.equals("Camera")))) {
                            if (parser.eventType != XmlPullParser.START_TAG) {
                                continue
                            }
                            when (parser.name) {
                                "Name" -> {
                                    parser.next()
                                    name = if (parser.eventType == XmlPullParser.TEXT) parser.text else ""
                                }
                                "StreamingURL" -> {
                                    parser.next()
                                    streamingUrl = if (parser.eventType == XmlPullParser.TEXT) parser.text else ""
                                }
                                "HalfImageURL" -> {
                                    // A half-size image is taken only when no image is set yet,
                                    // and FullImageURL always overwrites. The full-size address
                                    // therefore wins in whichever order the two appear.
                                    if (imageUrl.isEmpty()) {
                                        parser.next()
                                        imageUrl = if (parser.eventType == XmlPullParser.TEXT) parser.text else ""
                                    }
                                }
                                "FullImageURL" -> {
                                    parser.next()
                                    imageUrl = if (parser.eventType == XmlPullParser.TEXT) parser.text else ""
                                }
                                "Location" -> {
                                    while (parser.next() == XmlPullParser.START_TAG) {
                                        when (parser.name) {
                                            "Lon" -> {
                                                parser.next()
                                                longitude = if (parser.eventType == XmlPullParser.TEXT) parser.text
                                                        .toDouble() else 0.0
                                            }
                                            "Lat" -> {
                                                parser.next()
                                                latitude = if (parser.eventType == XmlPullParser.TEXT) parser.text
                                                        .toDouble() else 0.0
                                            }
                                            else -> {
                                                parser.next()
                                            }
                                        }
                                        parser.next()
                                    }
                                }
                            }
                        }
                        // Cameras without a Name are dropped.
                        if (name.isNotEmpty()) {
                            url = streamingUrl
                            locations.add(MapItem(name, url, imageUrl, "nv_cam", latitude, longitude))
                        }
                    }
                }
                if (locations.isEmpty()) return false
                if (locations.size > 400) {
                    var deleteItems = mutableListOf<MapItem>()
                    val existingItems = mapDao.getByType("nv_cam")
                    for (item in existingItems) {
                        if (!item.isFavorite
                            && !containsItem(locations, item.name)
                        ) {
                            deleteItems.add(item)
                        }
                    }
                    if (deleteItems.isNotEmpty()) {
                        mapDao.deleteAll(deleteItems)
                    }
                }
                mapDao.insertAll(locations)
                return true
            }
        } catch (e: Exception) {
            Log.e("MapRepository", "Failed to refresh cameras. " + e.message)
        }
        return false
    }

    fun refreshOrCameras(): Boolean {
        try {
            val locations = ArrayList<MapItem>()
            BufferedReader(InputStreamReader(HttpClient()
                    .openStream("https://www.tripcheck.com/Scripts/map/data/cctvinventory.js"))).use { reader ->
                val js = reader.readText()
                var name = ""
                var imageUrl = ""
                var latitude = 0.0
                var longitude = 0.0

                var valueStart = 0
                var valueEnd = 0
                var index = js.indexOf("attributes", 0)
                while (index > 0) {
                    name = ""
                    val fileIndex = js.indexOf("filename", index)
                    if (fileIndex > 0) {
                        // The 11 is the 8 letters of filename plus three separator characters
                        // before the value. A relative name gets the fixed image directory
                        // prepended, while a value starting with http is kept as it is.
                        valueStart = fileIndex + 11
                        imageUrl = js.substring(valueStart, js.indexOf("\"", valueStart))
                        if (imageUrl.isNotEmpty() && !imageUrl.startsWith("http")) {
                            imageUrl = "https://tripcheck.com/RoadCams/cams/" + imageUrl
                        }
                    } else {
                        imageUrl = ""
                    }
                    val latIndex = js.indexOf("latitude", fileIndex)
                    if (latIndex > 0) {
                        // Each value offset is the key length plus a separator width: latitude is
                        // 8+2, longitude is 9+2 and title is 5+3. Each number ends at the next
                        // comma.
                        valueStart = latIndex + 10
                        valueEnd = js.indexOf(",", valueStart)
                        latitude = js.substring(valueStart, valueEnd).toDouble()
                    } else {
                        latitude = 0.0
                    }
                    val lngIndex = js.indexOf("longitude", latIndex)
                    if (lngIndex > 0) {
                        valueStart = lngIndex + 11
                        valueEnd = js.indexOf(",", valueStart)
                        longitude = js.substring(valueStart, valueEnd).toDouble()
                    } else {
                        longitude = 0.0
                    }
                    val titleIndex = js.indexOf("title", lngIndex)
                    if (titleIndex > 0) {
                        valueStart = titleIndex + 8
                        name = js.substring(valueStart, js.indexOf("\"", valueStart))
                    }

                    // A record without a title is skipped, but the scan still moves on from this
                    // record's start.
                    if (!name.isEmpty()) {
                        locations.add(MapItem(name, imageUrl, "", "or_cam", latitude, longitude))
                    }
                    // The next record is searched after this record's start, so a record is never
                    // read twice.
                    index = js.indexOf("attributes", index + 1)
                }
            }
            if (locations.isEmpty()) return false
            if (locations.size > 700) {
                var deleteItems = mutableListOf<MapItem>()
                val existingItems = mapDao.getByType("or_cam")
                for (item in existingItems) {
                    if (!item.isFavorite
                        && !containsItem(locations, item.name)
                    ) {
                        deleteItems.add(item)
                    }
                }
                if (deleteItems.isNotEmpty()) {
                    mapDao.deleteAll(deleteItems)
                }
            }
            mapDao.insertAll(locations)
            return true
        } catch (e: Exception) {
            Log.e("MapRepository", "Failed to refresh cameras. " + e.message)
        }
        return false
    }

    /**
     * Scans the sign list response as text. Each Description attribute gives a title, the
     * CurrentMessage slice after it up to "&gt;" gives the stored data, and the lat and lon values
     * after that give the position. replaceAll writes the rows and lastMessageSignRefresh is
     * stamped only when at least one sign was found. An empty list returns false with nothing
     * written.
     */
    fun refreshMessageSigns(throwsException: Boolean): Boolean {
        try {
            var locations = ArrayList<MapItem>()
            val url = "https://nvroads.com/services/MapServiceProxy.asmx/GetDMSsXML"
            val xml = BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { it.readText() }
            val titleAttr = "Description"
            var start = xml.indexOf(titleAttr, 0)
            while (start > 0) {
                // The +2 skips the =" after the attribute name.
                start += titleAttr.length + 2
                var end = xml.indexOf("\"", start)
                val title = xml.substring(start, end)

                var messageAttr = "CurrentMessage"
                start = xml.indexOf(messageAttr, start)
                // The message ends at the escaped `&gt;`, because the element markup in this
                // response arrives entity-escaped.
                end = xml.indexOf("&gt;", start)
                val rawMessage = xml.substring(start, end)
                // The visible message is the text between the first two quotes of the slice. The
                // stored data keeps the whole slice, starting at CurrentMessage.
                val quote = rawMessage.indexOf("\"", 0)
                end = rawMessage.indexOf("\"", quote + 1)
                var message = rawMessage.substring(quote + 1, end)

                // The [nl] and [np] markers are removed only for the emptiness test, so a message
                // made only of markers counts as blank. For example, "[np]" becomes "" and gives
                // flag 0.
                message = message.replace("[nl]", "")
                message = message.replace("[np]", "")
                val hasMessage = !message.isEmpty()

                // +7 is the length of "lat&gt;" and of "lon&gt;". Each value ends at the next "&".
                start = xml.indexOf("lat&gt;", start) + 7
                end = xml.indexOf("&", start)
                val latStr = xml.substring(start, end)

                start = xml.indexOf("lon&gt;", start) + 7
                end = xml.indexOf("&", start)
                val lonStr = xml.substring(start, end)

                val location = MapItem(title, url,
                    rawMessage, "nms_other",
                    latStr.toDoubleOrNull() ?: 0.0, lonStr.toDoubleOrNull() ?: 0.0,
                    if (hasMessage) 1 else 0)
                locations.add(location)

                // The next title is searched after the lon value, so each sign is read once.
                start = xml.indexOf(titleAttr, start)
            }

            if (locations.isNotEmpty()) {
                // Stale signs that are not favorites are deleted only when more than 20 are
                // parsed.
                if (locations.size > 20) {
                    var deleteItems = mutableListOf<MapItem>()
                    val existingItems = mapDao.getByType("nms_other")
                    for (item in existingItems) {
                        if (!item.isFavorite
                            && !containsItem(locations, item.name)
                        ) {
                            deleteItems.add(item)
                        }
                    }
                    if (deleteItems.isNotEmpty()) {
                        mapDao.deleteAll(deleteItems)
                    }
                }
                mapDao.replaceAll(locations)
                lastMessageSignRefresh = Date().time
                return true
            }
        } catch (e: Exception) {
            if (throwsException) throw e
            Log.e("MapRepository", "Failed to refresh nms. " + e.message)
        }
        return false
    }

    /**
     * Reads the rest-area KML as text. Parsing starts at the first <name> after the first
     * <Placemark, so any name before it is ignored. Each placemark yields a title, its description
     * slice, a flag from styleUrl and a position from coordinates. A missing tag makes substring
     * or the split indexing throw, which fails the whole refresh. Rows are written with replaceAll
     * after stale deletion above 20, and lastRestAreaRefresh is stamped only for a non-empty list.
     */
    fun refreshRestAreas(throwsException: Boolean): Boolean {
        try {
            val url = "http://quickmap.dot.ca.gov/data/srra.kml"
            val locations = ArrayList<MapItem>()
            val xml = BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { it.readText() }
            var start = xml.indexOf("<Placemark", 0)
            if (start > 0) {
                val titleAttr = "<name>"
                start = xml.indexOf(titleAttr, start)
                while (start > 0) {
                    // The 6 is the length of <name>. The title runs to the next tag and has &amp;
                    // decoded.
                    var htmlStart = start + 6
                    var htmlEnd = xml.indexOf("<", htmlStart)
                    val title = xml.substring(htmlStart, htmlEnd).replace("&amp;", "&")

                    // The description slice begins 9 characters after the 13-character opening tag
                    // and ends 3 characters before the closing tag.
                    htmlStart = xml.indexOf("<description>", htmlStart) + 22
                    htmlEnd = xml.indexOf("</description>", htmlStart) - 3
                    val detail = xml.substring(htmlStart, htmlEnd)

                    val iconAttr = "<styleUrl>"
                    htmlStart = xml.indexOf(iconAttr, htmlStart) + iconAttr.length
                    htmlEnd = xml.indexOf("</styleUrl>", htmlStart)
                    val iconData = xml.substring(htmlStart, htmlEnd)
                    // The flag is 1 when the style name contains "open" anywhere.
                    val trailerOpen = iconData.contains("open")

                    val latStart = xml.indexOf("<coordinates>", htmlStart) + 13
                    val latEnd = xml.indexOf("</coordinates>", latStart)
                    val coordinates = xml.substring(latStart, latEnd)
                    val position = coordinates.split(",")

                    // KML coordinates are written as longitude,latitude[,altitude], so position[1]
                    // is the latitude and position[0] the longitude. For example, "-121.5,38.6,0"
                    // gives lat 38.6 and lng -121.5.
                    val location = MapItem(
                        title, url,
                        detail, "ra_other",
                        position[1].toDoubleOrNull() ?: 0.0, position[0].toDoubleOrNull() ?: 0.0,
                        if (trailerOpen) 1 else 0)
                    locations.add(location)

                    // The next search begins after the coordinates, so a placemark's own tags are
                    // not read again.
                    start = xml.indexOf(titleAttr, latStart)
                }
            }

            if (locations.isNotEmpty()) {
                if (locations.size > 20) {
                    var deleteItems = mutableListOf<MapItem>()
                    val existingItems = mapDao.getByType("ra_other")
                    for (item in existingItems) {
                        if (!item.isFavorite
                            && !containsItem(locations, item.name)
                        ) {
                            deleteItems.add(item)
                        }
                    }
                    if (deleteItems.isNotEmpty()) {
                        mapDao.deleteAll(deleteItems)
                    }
                }
                mapDao.replaceAll(locations)
                lastRestAreaRefresh = Date().time
                return true
            }
        } catch (e: Exception) {
            if (throwsException) throw e
            Log.e("MapRepository", "Failed to refresh rest areas. " + e.message)
        }
        return false
    }

    /**
     * Runs the same KML walk for highway information. Here the stored description drops any "]]>"
     * left in it, and the title gains the first paragraph's text on a second line. Rows go through
     * replaceAllByType for highway_info with no stale-deletion step, and lastHighwayRefresh is
     * stamped only when placemarks were found.
     */
    fun refreshHighwayInfo(throwsException: Boolean): Boolean {
        try {
            val url = "http://quickmap.dot.ca.gov/data/chin.kml"
            val locations = ArrayList<MapItem>()
            val xml = BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { it.readText() }
            var start = xml.indexOf("<Placemark", 0)
            if (start > 0) {
                val titleAttr = "<name>"
                start = xml.indexOf(titleAttr, start)
                while (start > 0) {
                    var htmlStart = start + 6
                    var htmlEnd = xml.indexOf("<", htmlStart)
                    var title = xml.substring(htmlStart, htmlEnd).replace("&amp;", "&")

                    htmlStart = xml.indexOf("<description>", htmlStart) + 22
                    htmlEnd = xml.indexOf("</description>", htmlStart) - 3
                    var htmlDetail = xml.substring(htmlStart, htmlEnd).replace("]]>", "")

                    val latStart = xml.indexOf("<coordinates>", htmlStart) + 13
                    val latEnd = xml.indexOf("</coordinates>", latStart)
                    val coordinates = xml.substring(latStart, latEnd)
                    val position = coordinates.split(",")

                    // Append the text of the first paragraph to the title
                    val htmlText = htmlDetail.indexOf("<p", 0)
                    // A paragraph starting at index 0 is not used. The paragraph text runs from
                    // the end of its opening tag to the next tag; it is trimmed, &nbsp; is removed
                    // and &amp; is decoded. For example, a description x<p>Lane closed&nbsp;</p>
                    // adds "\nLane closed" to the title.
                    if (htmlText > 0) {
                        val textStart = htmlDetail.indexOf(">", htmlText) + 1
                        val text = htmlDetail.substring(textStart, htmlDetail.indexOf("<", textStart)).trim()
                        title += "\n" + text.replace("&nbsp;", "").replace("&amp;", "&")
                    }

                    val location = MapItem(
                        title, url,
                        htmlDetail, "highway_info",
                        position[1].toDoubleOrNull() ?: 0.0, position[0].toDoubleOrNull() ?: 0.0)
                    locations.add(location)

                    start = xml.indexOf(titleAttr, latStart)
                }
            }

            if (locations.isNotEmpty()) {
                mapDao.replaceAllByType(locations, "highway_info")
                lastHighwayRefresh = Date().time
                return true
            }
        } catch (e: Exception) {
            if (throwsException) throw e
            Log.e("MapRepository", "Failed to refresh highway info. " + e.message)
        }
        return false
    }

    /**
     * Chain-control KML walk with the same title, description and coordinate extraction as rest
     * areas, but without a flag. Rows replace all chain_control items, and lastChainControlRefresh
     * is stamped only for a non-empty list.
     */
    fun refreshChainControl(throwsException: Boolean): Boolean {
        try {
            val url = "http://quickmap.dot.ca.gov/data/cc.kml"
            val locations = ArrayList<MapItem>()
            val xml = BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { it.readText() }
            var start = xml.indexOf("<Placemark", 0)
            if (start > 0) {
                val titleAttr = "<name>"
                start = xml.indexOf(titleAttr, start)
                while (start > 0) {
                    var htmlStart = start + 6
                    var htmlEnd = xml.indexOf("<", htmlStart)
                    val title = xml.substring(htmlStart, htmlEnd).replace("&amp;", "&")

                    htmlStart = xml.indexOf("<description>", htmlStart) + 22
                    htmlEnd = xml.indexOf("</description>", htmlStart) - 3
                    val detail = xml.substring(htmlStart, htmlEnd)

                    var latStart = xml.indexOf("<coordinates>", htmlStart) + 13
                    var latEnd = xml.indexOf("</coordinates>", latStart)
                    var coordinates = xml.substring(latStart, latEnd)
                    val position = coordinates.split(",")

                    val location = MapItem(
                        title, url,
                        detail, "chain_control",
                        position[1].toDoubleOrNull() ?: 0.0, position[0].toDoubleOrNull() ?: 0.0)
                    locations.add(location)

                    start = xml.indexOf(titleAttr, latStart)
                }
            }

            if (locations.isNotEmpty()) {
                mapDao.replaceAllByType(locations, "chain_control")
                lastChainControlRefresh = Date().time
                return true
            }
        } catch (e: Exception) {
            if (throwsException) throw e
            Log.e("MapRepository", "Failed to refresh chain control. " + e.message)
        }
        return false
    }

    /**
     * Road-closure KML walk whose flag is 1 when the styleUrl text starts with "#full". The
     * coordinates are searched after the style tag. Rows replace all road_closure items before
     * lastRoadClosureRefresh is stamped.
     */
    fun refreshRoadClosures(throwsException: Boolean): Boolean {
        try {
            val url = "http://quickmap.dot.ca.gov/data/lcs2way.kml"
            val locations = ArrayList<MapItem>()
            val xml = BufferedReader(InputStreamReader(HttpClient().openStream(url))).use { it.readText() }
            var start = xml.indexOf("<Placemark", 0)
            if (start > 0) {
                val titleAttr = "<name>"
                start = xml.indexOf(titleAttr, start)
                while (start > 0) {
                    var htmlStart = start + 6
                    var htmlEnd = xml.indexOf("<", htmlStart)
                    val title = xml.substring(htmlStart, htmlEnd).replace("&amp;", "&")

                    htmlStart = xml.indexOf("<description>", htmlStart) + 22
                    htmlEnd = xml.indexOf("</description>", htmlStart) - 3
                    val detail = xml.substring(htmlStart, htmlEnd)

                    var iconStart = xml.indexOf("<styleUrl>", htmlStart) + 10
                    var iconEnd = xml.indexOf("</styleUrl>", iconStart)
                    var icon = xml.substring(iconStart, iconEnd)
                    val isFullClosure = icon.startsWith("#full")

                    var latStart = xml.indexOf("<coordinates>", iconStart) + 13
                    var latEnd = xml.indexOf("</coordinates>", latStart)
                    var coordinates = xml.substring(latStart, latEnd)

                    val position = coordinates.split(",")
                    val location = MapItem(
                        title, url,
                        detail, "road_closure",
                        position[1].toDoubleOrNull() ?: 0.0, position[0].toDoubleOrNull() ?: 0.0,
                        if (isFullClosure) 1 else 0)
                    locations.add(location)

                    start = xml.indexOf(titleAttr, latStart)
                }
            }

            if (locations.isNotEmpty()) {
                mapDao.replaceAllByType(locations, "road_closure")
                lastRoadClosureRefresh = Date().time
                return true
            }
        } catch (e: Exception) {
            if (throwsException) throw e
            Log.e("MapRepository", "Failed to refresh road closure. " + e.message)
        }
        return false
    }

    /**
     * A linear scan by exact name, so each stale check costs one pass over the new list. For
     * example, checking 1,000 stored rows against 900 parsed signs takes up to 900,000
     * comparisons.
     */
    fun containsItem(items: ArrayList<MapItem>, name: String): Boolean {
        items.forEach {
            if(it.name == name) return true
        }
        return false
    }

    /**
     * Returns the text between the first two double quotes after the first occurrence of key. For
     * example, for localTime: "3:00 PM" the key "localTime" gives 3:00 PM. The match is a plain
     * substring search, so an earlier key that contains this one is matched instead. A missing key
     * returns "".
     */
    fun extractJsonValue(json: String, key: String): String {
        var start = json.indexOf(key, 0)
        if (start < 0) return ""
        start = json.indexOf("\"", start) + 1
        // indexOf's -1 becomes 0 after the +1, so this returns "" for a key with no quote after
        // it.
        if (start <= 0) return ""
        val end = json.indexOf("\"", start)
        return json.substring(start, end)
    }

    companion object {
        /**
         * These millisecond timestamps live in the companion, so every MapRepository instance
         * shares them. Starting at 0 makes the first load*Detail call for each kind go through a
         * refresh.
         */
        @JvmField var lastCmsRefresh = 0L
        @JvmField var lastMessageSignRefresh = 0L
        private var lastChainControlRefresh = 0L
        private var lastHighwayRefresh = 0L
        @JvmField var lastRestAreaRefresh = 0L
        private var lastRoadClosureRefresh = 0L

        /** refreshCms with Kotlin's default-argument mask, as the Java callers call it: bit 1 set means throwsException = false. */
        @JvmStatic fun refreshCmsCameras(repository: MapRepository, throwsException: Boolean, mask: Int) =
            repository.refreshCms(if (mask and 1 != 0) false else throwsException)
    }

    /**
     * loading says whether a refresh is running. errorString stays "" unless a failure text is
     * passed.
     */
    class LoadState(
        @JvmField var loading: Boolean,
        var errorString: String = "")
    {
        /** The constructor with Kotlin's default-argument mask, as RefreshMapItems calls it: bit 2 set means errorString = "". */
        constructor(loading: Boolean, errorString: String?, mask: Int) : this(loading, if (mask and 2 != 0) "" else errorString ?: "")

        /** The names MapActivity reads: success is true while a refresh is loading. */
        val success: Boolean get() = loading
        val errorMessage: String get() = errorString
    }

    /**
     * data holds the body to show: stored item data, sign JSON or the weather text. The load
     * methods fill message only on paths where data is empty.
     */
    class Detail(
        val data: String) {

        /** The name MapItemDialogFragment reads data under. */
        val json: String get() = data

        var message = ""
        var imageUrl = ""
        var streamUrl = ""
    }
}
