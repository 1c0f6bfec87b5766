/*
 * Shows one map item in a bottom sheet: a background load fills a LiveData with details, and an
 * observer picks the display by item type and by which URLs came back, as an HTML page, a rotating
 * two-page sign message, a camera image, a live stream or the item's web page. Button clicks go
 * through MapItemClickListener, which calls back into dismiss, updateFavoriteIcon, loadMapItem and
 * the public mapRepository and mapItem. mapItem is set by the caller before the view is created,
 * or restored from saved state. handler and refreshRunnable hold the sign rotation so onDismiss
 * can cancel it.
 */
package app.map.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.teldarix.calroadreport.R
import com.teldarix.calroadreport.data.AppDatabase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.map.repo.MapItem
import app.map.repo.MapItemDetailLoader
import app.map.repo.MapRepository
import app.net.AdsUtil
import org.json.JSONObject
import org.jetbrains.anko.doAsync

class MapItemDialogFragment : BottomSheetDialogFragment() {
    lateinit var mainLayout: View
    /**
     * Assigned in onCreateView, so nothing may use it before the view is inflated.
     */
    lateinit var mapRepository: MapRepository
    /**
     * Saved and restored under the key mapItem; MapItemClickListener reads and mutates it
     * directly.
     */
    @JvmField var mapItem: MapItem? = null
    /**
     * Shared by rotateCmsText and onDismiss; both stay null until a sign message needs rotating.
     */
    private var handler: Handler? = null
    private var refreshRunnable: Runnable? = null

    /**
     * Read in onViewCreated, so it must be set before the sheet is shown to take effect.
     */
    var mapButtonHidden = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Built per view creation, so it is ready before the favorite button and the detail load
        // use it.
        mapRepository = MapRepository(AppDatabase.getDatabase(requireContext()).mapItemDao())
        return inflater.inflate(R.layout.fragment_map_item_dialog, container, false).also {
            // Kept for onStart, which needs its parent, the bottom sheet container.
            mainLayout = it
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A restored instance takes the saved item only if the caller has not already set one.
        if (savedInstanceState != null && mapItem == null)
            mapItem = savedInstanceState.getParcelable("mapItem")

        requireView().findViewById<TextView>(R.id.name_tv).text = mapItem?.name ?: ""

        // Click
        requireView().findViewById<ImageView>(R.id.back_iv).setOnClickListener(MapItemClickListener(0, this))
        requireView().findViewById<ImageView>(R.id.favorite_iv).setOnClickListener(MapItemClickListener(1, this))
        requireView().findViewById<Button>(R.id.retry_btn).setOnClickListener(MapItemClickListener(2, this))
        requireView().findViewById<Button>(R.id.cancel_btn).setOnClickListener(MapItemClickListener(3, this))
        // Returning true consumes every touch on the title; a finger lifted within 100 pixels of
        // its left edge dismisses the sheet.
        requireView().findViewById<TextView>(R.id.name_tv).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && event.x < 100) {
                dismiss()
            }
            true
        }
        // When hidden, the button also gets no listener, so action 4 is unreachable.
        if (mapButtonHidden)
            requireView().findViewById<Button>(R.id.map_btn).visibility = View.GONE
        else
            requireView().findViewById<Button>(R.id.map_btn).setOnClickListener(MapItemClickListener(4, this))

        // WebView
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Only plain day or night modes set force dark; an undefined night mode leaves the
            // WebView default unchanged.
            when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO ->
                    WebSettingsCompat.setForceDark(requireView().findViewById<WebView>(R.id.webView).settings, WebSettings.FORCE_DARK_OFF)
                Configuration.UI_MODE_NIGHT_YES ->
                    WebSettingsCompat.setForceDark(requireView().findViewById<WebView>(R.id.webView).settings, WebSettings.FORCE_DARK_ON)
            }
        }
        // Transparent so the sheet's own background shows behind loaded pages.
        requireView().findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
        val fontSizeValue = resources.getIntArray(R.array.font_size_value)
        // The preference holds an index into font_size_value, not a size; default index 1 picks
        // the array's second entry.
        val fontSizeIdx = PreferenceManager.getDefaultSharedPreferences(requireContext())?.getInt("details_font_size", 1) ?: 1
        val modifier = fontSizeValue[fontSizeIdx]

        with(requireView().findViewById<WebView>(R.id.webView).settings) {
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            displayZoomControls = false // don't show zoom controls in-built to the WebView itself
            // Every load fetches fresh data, as road conditions change often.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true

            // The chosen value is added to the current default, e.g. a default of 16 with a
            // modifier of 2 gives 18.
            defaultFontSize += modifier
        }

        AdsUtil.setFontSize(requireView().findViewById<TextView>(R.id.details_tv), modifier)

        // Show current screen data
        updateFavoriteIcon()
        // Runs last because the observer it sets up writes into the views configured above.
        loadMapItem()
    }

    /**
     * These three types cannot be favorited, so the star is hidden; others show a filled or empty
     * star, with a null item treated as not favorite.
     */
    fun updateFavoriteIcon() {
        when (mapItem?.type) {
            "chain_control", "highway_info", "road_closure" ->
                requireView().findViewById<ImageView>(R.id.favorite_iv).visibility = View.GONE
            else -> requireView().findViewById<ImageView>(R.id.favorite_iv).setImageResource(
                if (mapItem?.isFavorite == true) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off) }
    }

    /** The view with this id in the sheet, or null once the view is gone. */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * Each call shows the spinner, hides any error panel and starts a new load into a fresh
     * LiveData, so a retry gets its own observer tied to the view lifecycle.
     */
    fun loadMapItem() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.GONE

        val detail = MutableLiveData<MapRepository.Detail>()

        // Load the item details in the background
        val function = MapItemDetailLoader(mapRepository, mapItem, detail)
        mapRepository.doAsync(null, function)

        // Show the loaded details
        detail.observe(viewLifecycleOwner) { it ->
            if (it.message.isEmpty()) {
                try {
                    // Text-only types are drawn by their own parser and skip the share button and
                    // media logic, e.g. a cms_other item goes straight to showCmsJsonMessage.
                    var handled = when (mapItem?.type) {
                        "highway_info", "ra_other", "road_closure", "chain_control" -> { showHtmlDetails(it.json); true }
                        "cms_other" -> { showCmsJsonMessage(it.json); true }
                        "nms_other" -> { parseCmsMessage(it.json); true }
                        else -> false
                    }

                    if (!handled) {
                        // Share button
                        mapItem?.let { item ->
                            var website = item.url
                            // For a stream playlist URL the shared link becomes the camera image
                            // when one exists, e.g. an item url containing m3u8 with an imageUrl
                            // set shares the image URL.
                            if (website.contains("m3u8") && it.imageUrl.isNotEmpty())
                                website = it.imageUrl
                            requireView().findViewById<ImageView>(R.id.share_iv).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.share_iv).setOnClickListener(ShareClickListener(website, this, it))
                        }

                        // A stream takes priority over a plain image. The image serves as a
                        // placeholder while the video prepares, and the early return skips the
                        // final spinner hide, which loadVideo's listeners handle instead.
                        if (it.streamUrl.isNotEmpty()) {
                            // Live video stream, with the camera image while it loads
                            requireView().findViewById<TextView>(R.id.details_tv).text = it.json
                            if (it.imageUrl.isNotEmpty()) {
                                loadImage(it.imageUrl)
                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            }
                            loadVideo(it.streamUrl)
                            return@observe
                        } else if (it.imageUrl.isNotEmpty()) {
                            // Camera image
                            requireView().findViewById<TextView>(R.id.details_tv).text = it.json
                            loadImage(it.imageUrl)
                        } else {
                            // Web page of the item
                            requireView().findViewById<TextView>(R.id.details_tv).text = ""
                            requireView().findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                            // The WebView gets an empty URL when the item is null.
                            requireView().findViewById<WebView>(R.id.webView).loadUrl(mapItem?.url ?: "")
                        }
                    }

                    // Reached on every successful path except the stream, which returned early.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                } catch (e: Exception) {
                    Log.e("CalRoadReport", "[MapItemDialogFragment] Error loading item data. ${e.message}")
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(R.id.error_tv).text = getString(R.string.camera_unavailable)
                }
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.error_tv).text = it.message
            }
        }
    }

    /**
     * Shows the image view at once; the bitmap arrives later from CameraImageLoader, which runs
     * off the main thread.
     */
    fun loadImage(imageURL: String) {
        requireView().findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the image is capped at 60% of the sheet height, e.g. a 1000 px view
            // gives 600 px.
            val heightRatio = 0.60
            val videoContainerHeight = view?.height ?: 400
            requireView().findViewById<ImageView>(R.id.imageView).layoutParams.height = (videoContainerHeight * heightRatio).toInt()
        }

        doAsync(null, CameraImageLoader(this, imageURL, false))
        requireView().findViewById<ImageView>(R.id.imageView).setOnClickListener {
            // Each tap starts another load of the same URL, with the third argument true instead
            // of false.
            doAsync(null, CameraImageLoader(this, imageURL, true))
        }
    }

    /**
     * Sets the stream URI and wires the prepared and error listeners; the video wrapper becomes
     * visible only once preparation succeeds.
     */
    private fun loadVideo(videoURL: String) {
        requireView().findViewById<TextView>(R.id.video_tv).text = getString(R.string.loading_video)

        // On API 26 and later the video requests no audio focus, so playing it does not interrupt
        // other audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) requireView().findViewById<VideoView>(R.id.videoView).setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        requireView().findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(videoURL))

        requireView().findViewById<VideoView>(R.id.videoView).setOnPreparedListener {
            // Sized like the image in landscape; in portrait it wraps the video's own height.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val heightRatio = 0.60
                val videoContainerHeight = view?.height ?: 400
                requireView().findViewById<VideoView>(R.id.videoView).layoutParams.height = (videoContainerHeight * heightRatio).toInt()
            } else {
                requireView().findViewById<VideoView>(R.id.videoView).layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            }

            requireView().findViewById<FrameLayout>(R.id.videoViewWrapper).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.video_tv).text = ""
            // Playback always starts, then pauses at once when autoPlayVideos is false; a missing
            // preference counts as true.
            requireView().findViewById<VideoView>(R.id.videoView).start()

            // Respect auto-play video preference
            if (!(PreferenceManager.getDefaultSharedPreferences(requireContext())?.getBoolean("autoPlayVideos", true) ?: true)) {
                requireView().findViewById<VideoView>(R.id.videoView).pause()
                requireView().findViewById<TextView>(R.id.video_tv).text = getString(R.string.tap_to_play_video)
            }
            requireView().findViewById<VideoView>(R.id.videoView).requestFocus()

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // The placeholder image is hidden only now, once the video can replace it.
            requireView().findViewById<ImageView>(R.id.imageView).visibility = View.GONE

            // Each tap toggles playback and the caption between paused and playing.
            requireView().findViewById<VideoView>(R.id.videoView).setOnClickListener { _ ->
                if (requireView().findViewById<VideoView>(R.id.videoView).isPlaying) {
                    requireView().findViewById<VideoView>(R.id.videoView).pause()
                    requireView().findViewById<TextView>(R.id.video_tv).text = getString(R.string.tap_to_play_video)
                } else {
                    AdsUtil.toast(this, "playing video")
                    requireView().findViewById<VideoView>(R.id.videoView).start()
                    requireView().findViewById<TextView>(R.id.video_tv).text = ""
                }
            }
        }

        // If the camera image is already showing, only the caption changes and the image stays.
        // Otherwise the error panel replaces the spinner. Returning true marks the error handled,
        // so VideoView shows no dialog of its own.
        requireView().findViewById<VideoView>(R.id.videoView).setOnErrorListener { _, _, _ ->
            if (requireView().findViewById<ImageView>(R.id.imageView).visibility == View.VISIBLE) {
                requireView().findViewById<TextView>(R.id.video_tv).text = getString(R.string.live_video_unavailable)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.error_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.error_tv).text = getString(R.string.camera_unavailable)
            }
            true
        }
    }

    /**
     * Stops playback and the sign rotation before the dialog closes. Exceptions such as a view
     * already gone are ignored, so super.onDismiss still runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Stop the video and the message rotation
        try {
            if (requireView().findViewById<VideoView>(R.id.videoView).visibility == View.VISIBLE) {
                if (requireView().findViewById<VideoView>(R.id.videoView).isPlaying)
                    requireView().findViewById<VideoView>(R.id.videoView).stopPlayback()
            }

            // Clearing both lets a later rotateCmsText build a new handler and runnable.
            if (handler != null) handler!!.removeCallbacks(refreshRunnable!!)
            handler = null
            refreshRunnable = null
        } catch (e: Exception) {/* no-op */}

        super.onDismiss(dialog)
    }

    /**
     * Expects an object with location and message, where message holds phase1 and phase2 objects
     * of three lines each plus messageTimestamp. Any missing key throws, and the raw string is
     * shown instead.
     */
    private fun showCmsJsonMessage(str: String) {
        try {
            var text = StringBuilder()
            val jsonObject = JSONObject(str)
            val location = jsonObject.getJSONObject("location")
            val message = jsonObject.getJSONObject("message")
            val pages1 = message.getJSONObject("phase1")
            val pages2 = message.getJSONObject("phase2")

            val phase1Line1 = pages1.getString("phase1Line1").trim()
            val phase1Line2 = pages1.getString("phase1Line2").trim()
            val phase1Line3 = pages1.getString("phase1Line3").trim()
            // Three trimmed lines joined by two newlines, so an all-blank phase has length exactly
            // 2.
            val phase1 = phase1Line1 + "\n" + phase1Line2 + "\n" + phase1Line3

            val phase2Line1 = pages2.getString("phase2Line1").trim()
            val phase2Line2 = pages2.getString("phase2Line2").trim()
            val phase2Line3 = pages2.getString("phase2Line3").trim()
            val phase2 = phase2Line1 + "\n" + phase2Line2 + "\n" + phase2Line3

            // show cms message
            requireView().findViewById<TextView>(R.id.cms_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.cms_tv).text = phase1
            // Pages rotate when phase 2 has text. With phase 2 blank, phase 1 stays fixed, and if
            // phase 1 is blank too the grey no_message text is shown.
            if (phase2.length > 2) // 2 new line characters
                rotateCmsText(phase1, phase2)
            else if (phase1.length <= 2) {
                requireView().findViewById<TextView>(R.id.cms_tv).text = getString(R.string.no_message)
                requireView().findViewById<TextView>(R.id.cms_tv).setTextColor(0xff888888.toInt())
            }

            // A direction of North and route I-5 give the line "Location: Northbound I-5".
            text.append("\nLocation: " + location.getString("direction") + "bound " + location.getString("route") + '\n')
            text.append("Nearby: " + location.getString("nearbyPlace") + '\n')
            text.append("County: " + location.getString("county") + '\n')
            text.append("Elevation: " + location.getString("elevation") + "ft" + '\n')

            val messageTimestamp = message.getJSONObject("messageTimestamp")
            text.append("\nMessage Updated: " + messageTimestamp.getString("messageDate") + " " + messageTimestamp.getString("messageTime") + '\n')

            requireView().findViewById<TextView>(R.id.details_tv).text = text.toString()
        } catch (e : Exception) {
            requireView().findViewById<TextView>(R.id.details_tv).text = str // exception handling
        }
    }

    /**
     * Loaded with a null base URL, so relative links in the HTML have no site to resolve against.
     */
    private fun showHtmlDetails(rawHtml: String) { // chain_control, highway_info, ra_other, road_closure
        requireView().findViewById<TextView>(R.id.details_tv).text = ""
        requireView().findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, rawHtml, "text/HTML", "UTF-8", null)
    }

    /**
     * Reads a plain-text payload rather than JSON. The message lies between the first two double
     * quotes, pages are split on [np] and lines on [nl]. For example, "A[nl]B[np]C[nl]D" gives
     * phase 1 "A\nB" and phase 2 "C\nD", which rotate.
     */
    private fun parseCmsMessage(str: String) {
        try {
            val text = StringBuilder()
            var step1 = str.substring(str.indexOf("\"") + 1)
            step1 = step1.substring(0, step1.indexOf("\""))

            // Kotlin's split with a String matches it literally, so the brackets need no escaping.
            val pages1 = step1.split("[np]")
            val phase1 = if (pages1.isNotEmpty()) pages1[0].replace("[nl]", "\n") else ""
            val phase2 = if (pages1.size > 1) pages1[1].replace("[nl]", "\n") else ""

            // show cms message
            requireView().findViewById<TextView>(R.id.cms_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.cms_tv).text = phase1
            // Here a page shorter than three characters counts as blank, matching the two-newline
            // length of a blank JSON page.
            if (phase2.length > 2) // 2 new line characters
                rotateCmsText(phase1, phase2)
            else if (phase1.length <= 2) {
                requireView().findViewById<TextView>(R.id.cms_tv).text = getString(R.string.no_message)
                requireView().findViewById<TextView>(R.id.cms_tv).setTextColor(0xff888888.toInt())
            }

            // The value is taken from two characters past the end of LastUpdate up to the next
            // double quote. A missing quote throws, and the raw string is shown instead.
            val index = str.indexOf("LastUpdate") + "LastUpdate".length + 2
            text.append("\nMessage Updated: " + str.substring(index, str.indexOf("\"", index)))
            requireView().findViewById<TextView>(R.id.details_tv).text = "$text"
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.details_tv).text = str // exception handling
        }
    }

    /**
     * Pending callbacks are removed before reposting, so only one rotation is queued at a time.
     * The runnable is created once per showing, so it keeps the text1 and text2 of its first call.
     */
    private fun rotateCmsText(text1: String, text2: String) {
        if (handler != null) {
            handler!!.removeCallbacks(refreshRunnable!!)
        }
        if (handler == null) {
            // Bound to the main looper, so the runnable updates the TextView on the UI thread.
            handler = Handler(Looper.getMainLooper())
        }

        if (refreshRunnable == null) {
            // switch between the two messages, then schedule the next switch
            refreshRunnable = Runnable {
                try {
                    val text = requireView().findViewById<TextView>(R.id.cms_tv).text
                    // Shows whichever page is not current. If the view is gone, requireView
                    // throws, the catch swallows it and no repost happens, so the rotation stops.
                    requireView().findViewById<TextView>(R.id.cms_tv).text = if (text == text1) text2 else text1
                    rotateCmsText(text1, text2)
                } catch (e: Exception) {}
            }
        }
        // Two pages alternate every 3 seconds: phase 1 at 0 s, phase 2 at 3 s, phase 1 again at 6
        // s.
        refreshRunnable?.let { handler?.postDelayed(it, 3000 /*3 sec*/) }
    }

    override fun onStart() {
        super.onStart()

        // Sized in onStart because the dialog and its sheet container exist only by now.
        val headView = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            headView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        else if (headView != null)
            headView.layoutParams?.apply {
                val heightRatio = 0.7
                // In portrait the sheet takes 70% of the screen, e.g. a 2000 px tall display gives
                // 1400 px.
                height = (resources.displayMetrics.heightPixels * heightRatio).toInt()
            }

        // Open the bottom sheet fully expanded
        val behavior = BottomSheetBehavior.from(mainLayout.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key onViewCreated reads back, so MapItem must be Parcelable.
        outState.putParcelable("mapItem", mapItem)
        super.onSaveInstanceState(outState)
    }
}
