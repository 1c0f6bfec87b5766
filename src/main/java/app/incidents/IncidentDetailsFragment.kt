/*
 * Shows one incident's details in a WebView inside a swipe-to-refresh layout, with retry, map and
 * share actions. Incident, area and cached details live in a view model shared with the activity,
 * so they persist when this fragment is recreated. The caller may set filter, route and
 * clearDetails before the view is created; onViewCreated merges them with the view model, sets up
 * the WebView, then shows cached details or starts a fetch. Each fetch delivers its result through
 * a fresh LiveData to showDetails, which also stores it in the view model.
 */
package app.incidents

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.incident.data.Area
import app.incident.data.Incident
import app.map.repo.MapItem
import com.teldarix.calroadreport.R
import androidx.preference.PreferenceManager
import androidx.webkit.WebViewFeature
import org.jetbrains.anko.doAsync
import androidx.webkit.WebSettingsCompat

class IncidentDetailsFragment : Fragment() {
    private val viewModel by activityViewModels<IncidentViewModel>()

    // The views of fragment_incident_details, found by id in the fragment's view.
    private val swipe_refresh get() = requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh)
    private val details_wv get() = requireView().findViewById<android.webkit.WebView>(R.id.details_wv)
    private val error_layout get() = requireView().findViewById<View>(R.id.error_layout)
    private val error_tv get() = requireView().findViewById<android.widget.TextView>(R.id.error_tv)
    private val retry_btn get() = requireView().findViewById<View>(R.id.retry_btn)
    private val cancel_btn get() = requireView().findViewById<View>(R.id.cancel_btn)
    private val map_btn get() = requireView().findViewById<View>(R.id.map_btn)

    /**
     * Incident to show; when null, onViewCreated falls back to the view model's selected incident.
     */
    @JvmField
    var filter: Incident? = null
    @JvmField
    var route: Area? = null
    /**
     * When true, onViewCreated drops the cached details so a new fetch runs instead of reusing
     * them.
     */
    @JvmField
    var clearDetails: Boolean = false

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Each call makes a new LiveData and observer bound to the view lifecycle, so results are
     * dropped once the view is destroyed.
     */
    private fun fetchIncidentDetails() {
        error_layout.visibility = View.GONE
        swipe_refresh.isRefreshing = true
        val data = MutableLiveData<IncidentViewModel.IncidentDetails>()
        // Anko's doAsync runs LoadIncidentDetailsAction off the main thread with no exception
        // handler; it receives the LiveData it must fill.
        viewModel.doAsync(
            null,
            LoadIncidentDetailsAction(
                viewModel,
                data,
                filter,
                route
            ),
        )
        data.observe(viewLifecycleOwner, Observer {
            showDetails(it)
            // Caches the result so a recreated view and the share action can use it without
            // fetching again.
            viewModel.details = it
            swipe_refresh.isRefreshing = false
        })
    }

    private fun showDetails(it: IncidentViewModel.IncidentDetails) {
        // An empty error string marks success; any other text is shown in the error layout.
        if (it.error.isEmpty()) {
            details_wv.visibility = View.VISIBLE
            // The asset base URL lets relative references in the HTML resolve to the app's bundled
            // assets.
            details_wv.loadDataWithBaseURL(
                "file:///android_asset/",
                it.details,
                "text/HTML",
                "UTF-8",
                null
            )

            val text = it.plainText

            val key = "Lat/Lon"
            var s = text.indexOf(key)
            // A label at index 0 is skipped as well as a missing one, since indexOf returns -1
            // when absent.
            if (s > 0) {
                // The latitude starts 9 characters after the start of the label
                s += 9
                // For "…Lat/Lon: 38.5 -121.4\n", s lands on "38.5", which runs to the next space;
                // the longitude runs from after that space to the newline. A missing space or
                // newline, or a non-numeric value, throws and is swallowed, so the map button is
                // left unchanged.
                try {
                    val lat = text.substring(s, text.indexOf(" ", s)).toDouble()
                    val lon = text.substring(text.indexOf(" ", s)+1, text.indexOf("\n", s)).toDouble()

                    val item = MapItem(filter?.name ?: "", "", it.details, "incident", lat, lon)

                    map_btn.visibility = View.VISIBLE
                    map_btn.setOnClickListener(MapButtonListener(this, item))
                } catch(e: Exception) {
                }
            }
        } else {
            details_wv.visibility = View.INVISIBLE
            error_layout.visibility = View.VISIBLE
            error_tv.text = it.error
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_incident_details, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_incident_details, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuRefresh -> {
                fetchIncidentDetails()
            }

            R.id.menuShare -> {
                val subject = "Incident: ${filter?.name}"
                val extraText = viewModel.details?.plainText ?: "No information available"
                startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, subject)
                        putExtra(Intent.EXTRA_TEXT, extraText)
                    },
                    "Share Incident Details"
                ))
            }
        }
        // Always reports the item as not handled, even after acting on it.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Writing back keeps the view model's selection in step with this fragment for later
        // recreations.
        filter = filter ?: viewModel.selectedIncident
        viewModel.selectedIncident = filter

        route = route ?: viewModel.selectedArea
        viewModel.selectedArea = route

        if (clearDetails) {
            viewModel.details = null
        }

        activity?.title = "${route?.name} Incidents"

        // Force-dark is applied only where the WebView supports it; an undefined night mode leaves
        // the setting alone.
        when {
            WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK) -> {
                // Match the page's dark mode to the system night mode
                when (resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        // Night mode is not active
                        WebSettingsCompat.setForceDark(details_wv.settings, WebSettings.FORCE_DARK_OFF)
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        // Night mode is active
                        WebSettingsCompat.setForceDark(details_wv.settings, WebSettings.FORCE_DARK_ON)
                    }
                }
            }
        }

        // A transparent background lets the fragment's own background show behind the page.
        details_wv.setBackgroundColor(0x00000000)
        details_wv.webViewClient = WebViewClient()
        details_wv.let {
            val s = it.settings

            s.setBuiltInZoomControls(true)
            s.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            s.setDisplayZoomControls(false)

            // The stored preference is an index into R.array.font_size_value, default 1; that
            // entry is added to the WebView's default font size.
            val position = PreferenceManager.getDefaultSharedPreferences(requireContext())?.getInt("details_font_size", 1) ?: 1
            val defaultSize = s.defaultFontSize +
                    resources.getIntArray(R.array.font_size_value)[position]
            s.defaultFontSize = defaultSize
        }

        swipe_refresh.setOnRefreshListener {
            fetchIncidentDetails()
        }

        retry_btn.setOnClickListener {
            fetchIncidentDetails()
        }

        // Hides the error before leaving so it is not visible during the back transition.
        cancel_btn.setOnClickListener {
            error_layout.visibility = View.GONE
            requireActivity().onBackPressed()
        }

        // Reuses cached details when present, as after a configuration change; otherwise starts a
        // fetch.
        viewModel.details?.let {
            showDetails(it)
        } ?: run {
            fetchIncidentDetails()
        }
    }
}
