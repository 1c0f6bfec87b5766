/*
 * Shows road report items on a Google map, with clustering, traffic, the user's location and
 * optional camera tracking. onCreate builds the layer dialog, requests the map, prepares the
 * location callback and request, checks the device location settings and creates the repository.
 * onMapReady then configures the map and sets the first camera from an intent item or saved
 * preferences. It also enables location, installs the cluster manager with its renderer and
 * listeners, and loads the items. Location updates start in onResume or after a permission or
 * settings result and stop in onPause. onStop writes the camera and tracking flag back to
 * preferences.
 */
package com.teldarix.calroadreport.ui.map

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.net.SharedPrefsHelper
import app.map.repo.MapItem
import app.map.repo.MapRepository
import app.map.repo.RefreshMapItems
import app.map.dialog.ClearAndSaveRunnable
import app.map.dialog.MapSuccessListener
import app.map.dialog.ClusterClickListener
import app.map.dialog.ClusterItemRenderer
import app.map.dialog.LayerToggleHandler
import app.map.dialog.MapItemDialogFragment
import app.core.main.ui.map.MapLayerDialogFragment
import app.map.dialog.MarkerInfoClickListener
import app.core.main.ui.map.RefreshRunnable
import app.map.dialog.ResolutionFailureListener
import app.map.dialog.ZoomLevelHandler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.maps.android.clustering.ClusterManager
import org.jetbrains.anko.doAsync

import com.teldarix.calroadreport.R
import com.teldarix.calroadreport.data.AppDatabase
import com.google.android.gms.common.api.internal.LifecycleCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager

import java.lang.ref.WeakReference
import java.util.ArrayList

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Registered in onCreate as the map-ready callback, so the map arrives in onMapReady(). That method sets up
 * the camera, clustering and location, then loads the items.
 */
class MapActivity : AppCompatActivity(), OnMapReadyCallback {

    companion object {
        private const val INITIAL_VALUE = 0

        /** Java callers reach the map, the cluster manager and loadMapItems through these. */
        @JvmStatic fun getGoogleMap(activity: MapActivity) = activity.map
        @JvmStatic fun getClusterManager(activity: MapActivity) = activity.clusterManager
        /** loadMapItems with Kotlin's default-argument mask: bit 1 set means forceRefresh = false. */
        @JvmStatic fun applyFilter(activity: MapActivity, forceRefresh: Boolean, mask: Int) =
            activity.loadMapItems(if (mask and 1 != 0) false else forceRefresh)
    }

    /** Item-list and load-state observers extend this, so the Java classes they hand themselves to reach the activity. */
    open inner class ClearTaskOwner {
        @JvmField val mapActivity: MapActivity = this@MapActivity
    }

    /** Holder for FilterClickListener. */
    class FilterOwner(@JvmField val mapActivity: MapActivity)

    /**
     * Created in onCreate with its map-type and layer handlers; the layers button shows it under
     * the tag "map_layer_dialog".
     */
    lateinit var mapLayerDialogFragment: MapLayerDialogFragment
    /**
     * Assigned at the end of onCreate, so onStart and onMapReady can use it.
     */
    private lateinit var mapRepository: MapRepository
    /**
     * At most one snackbar is held; each load-state change dismisses the current one before a new
     * one may be made.
     */
    private var snackbar: Snackbar? = null
    /**
     * Set only from the "mapItem" intent extra; when present with nonzero coordinates it overrides
     * the saved camera in onMapReady.
     */
    private var selectedItem: MapItem? = null
    @JvmField val mapItemDialog = MapItemDialogFragment()
    /**
     * Read from the "mapTracking" preference in enableMyLocation, flipped by the tracking button
     * and cleared by a user drag of the map. It is saved again in onStop.
     */
    var trackingEnabled: Boolean = false
    /**
     * Held while ClearAndSaveRunnable is posted. Observers run on the main thread, where
     * runOnUiThread runs the runnable at once, so it runs while the lock is held.
     */
    private val mapLock = Any()

    /**
     * Used until onMapReady() replaces it with the saved "min_map_cluster" value, if one exists.
     */
    var minClusterSize = 10
    /**
     * Assigned only in onMapReady(). onStop reads it inside a try, so the exception thrown when the map
     * never arrived is logged, not propagated.
     */
    lateinit var map: GoogleMap
    /**
     * Unset until the first last-known location or location callback result arrives.
     */
    lateinit var lastLocation: Location
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationCallback: LocationCallback
    lateinit var locationRequest: LocationRequest
    /**
     * Becomes true only in startLocationUpdates once permission is held, and false again in
     * onPause. It drives the tracking icon and the tracking button's branch.
     */
    var locationEnabled = false
    /**
     * Assigned in onMapReady, after the map it wraps exists.
     */
    lateinit var clusterManager: ClusterManager<MapItem>

    /**
     * With the permission missing, this asks for it with request code 1 and returns.
     * onRequestPermissionsResult calls this again once it is granted.
     */
    fun enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION")
            // Activity.requestPermissions exists from API 23, so older devices go through
            // ActivityCompat instead.
            if (Build.VERSION.SDK_INT >= 23) {
                validateRequestPermissionsRequestCode(1)
                requestPermissions(permissions, 1)
            }
            else {
                ActivityCompat.requestPermissions(this, permissions, 1)
            }
            return
        }

        try {
            // Turns on the map's own location layer, so map must already be assigned by
            // onMapReady.
            map.isMyLocationEnabled = true
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Restores the tracking flag saved in onStop, and falls back to false when the preferences
        // are null.
        trackingEnabled = preferences?.getBoolean("mapTracking", false) ?: false

        if (trackingEnabled) {
            // Request the last known location and center the map on it.
            val client = fusedLocationClient
            val task = client.lastLocation

            // A null location, which happens when no fix is cached, leaves both the camera and
            // lastLocation unchanged.
            val lastLocationListener = OnSuccessListener<Location> { location ->
                if (location != null) {
                    lastLocation = location

                    val camera = CameraUpdateFactory.newLatLngZoom(
                        LatLng(location.latitude, location.longitude),
                        12.0f)

                    map.animateCamera(camera)
                }
            }


            // Tie the listener to this activity so it is dropped when the activity stops.
            task.addOnSuccessListener(this, lastLocationListener)
        }

        // While locationEnabled is false, the icon shows location disabled even if tracking was
        // just restored as true.
        updateTrackingIcon()
    }

    /**
     * Each call makes a new LiveData and a new observer bound to this activity's lifecycle. Anko's
     * doAsync runs RefreshMapItems off the main thread with no exception handler. forceRefresh is
     * true only from the refresh menu item.
     */
    private fun loadMapItems(forceRefresh: Boolean = false) {
        val mapItems = MutableLiveData<List<MapItem>>()
        mapRepository.doAsync(null,
            RefreshMapItems(mapRepository, applicationContext, forceRefresh, mapItems))

        // The observer extends ClearTaskOwner so that ClearAndSaveRunnable can reach the activity
        // through its mapActivity field.
        mapItems.observe(this, object : ClearTaskOwner(), Observer<List<MapItem>> {
            override fun onChanged(list: List<MapItem>) {
                synchronized(mapLock) {
                    runOnUiThread(ClearAndSaveRunnable(this, list))
                }
            }
        })
    }

    /**
     * onMapReady() reads fusedLocationClient and mapRepository, which are assigned further down, so the map
     * callback must not run before this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain the views looked up here and later: toolbar, map, layers_fab,
        // tracking_fab and mainLayout.
        setContentView(R.layout.activity_map)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        mapLayerDialogFragment = MapLayerDialogFragment()
        mapLayerDialogFragment.mapTypeHandler = ZoomLevelHandler(this)
        mapLayerDialogFragment.layerHandler = LayerToggleHandler(this)

        // The cast throws unless the view with id map holds a SupportMapFragment.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // Ask for the map; the callback is queued if the map is not created yet.
        mapFragment.getMapAsync(this)

        // The callback updates lastLocation on every result but moves the camera only while
        // tracking is on.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return

                val locations = locationResult.locations
                // The newest fix is the last element of the result's list.
                lastLocation = (if (locations.size == 0) {
                    null
                }
                else {
                    locations[locations.size - 1]
                })!!

                // lastLocation is stored before this check, so turning tracking on later can
                // center on a recent fix.
                if (!trackingEnabled) return

                // Animates to each location in list order, so the camera ends on the newest one.
                for (location in locationResult.locations) {
                    val camera = CameraUpdateFactory.newLatLng(
                        LatLng(location.latitude, location.longitude))

                    map.animateCamera(camera)
                }
            }
        }

        // Sets the desired interval for active location updates. This interval is
        // inexact.
        val request = LocationRequest()
        locationRequest = request
        // Example: a 10000 ms interval with a 5000 ms fastest interval asks for updates about
        // every 10 s and accepts them at most every 5 s.
        request.setInterval(10000L)

        // Sets the fastest rate for active location updates. This interval is exact.
        locationRequest.setFastestInterval(5000L)

        // High accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val locationRequests = ArrayList<LocationRequest>()
        locationRequests.add(locationRequest)

        // Check if the device's location settings are adequate for the app's needs,
        // with the results provided through a task.
        val settingsClient = LocationServices.getSettingsClient(this)
        val settingsRequest = LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build()
        // The result is delivered on the main thread, to MapSuccessListener on success or
        // ResolutionFailureListener on failure.
        val task = settingsClient.checkLocationSettings(settingsRequest)

        val executor = TaskExecutors.MAIN_THREAD
        task.addOnSuccessListener(executor, MapSuccessListener<Any?>(this))
        task.addOnFailureListener(executor, ResolutionFailureListener(this))

        // Created after getMapAsync is queued; the callback has to run after onCreate returns for
        // this to be ready.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        mapRepository = MapRepository(AppDatabase.getInstance(application).mapItemDao())

        if (intent.hasExtra("mapItem")) {
            // A passed item controls the initial camera in onMapReady() instead of the saved position.
            selectedItem = intent.getParcelableExtra("mapItem")
        }
    }

    /**
     * With no permission this returns quietly and leaves locationEnabled false, so the tracking
     * icon stays disabled.
     */
    fun startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return
        }

        locationEnabled = true

        // Register the location callback with the fused location client.
        val client = fusedLocationClient
        val request = locationRequest
        val callback = locationCallback

        // Updates are delivered on the calling thread's looper. onResume and the result callbacks
        // call this on the main thread.
        val looper = Looper.myLooper()

        client.requestLocationUpdates(request, callback, looper)
    }

    /**
     * Assigning map comes first, because every later step and enableMyLocation read it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.map = googleMap

        // Traffic comes from the "traffic" preference and defaults to off.
        val trafficEnabled = SharedPrefsHelper.getBoolean(applicationContext, "traffic", false)
        try {
            googleMap.isTrafficEnabled = trafficEnabled
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        try {
            map.uiSettings.isZoomControlsEnabled = true
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        try {
            // The built-in locate button is hidden; recentering goes through tracking_fab instead.
            map.uiSettings.isMyLocationButtonEnabled = false
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        try {
            map.uiSettings.isMapToolbarEnabled = false
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        // Keeps the default of 10 when no "min_map_cluster" value is saved.
        minClusterSize = SharedPrefsHelper.getInt(applicationContext, "min_map_cluster", minClusterSize)

        val cameraMoveStartedListener = object : GoogleMap.OnCameraMoveStartedListener {
            override fun onCameraMoveStarted(reason: Int) {
                // Reason 1 is GoogleMap's gesture reason, so a user drag turns tracking off, but
                // camera moves made by code do not.
                if (reason == 1) {
                    trackingEnabled = false
                    updateTrackingIcon()
                }
            }
        }
        try {
            map.setOnCameraMoveStartedListener(cameraMoveStartedListener)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        try {
            // An item counts only when both coordinates are nonzero. Otherwise the saved position
            // is used.
            if (selectedItem != null && selectedItem?.latitude != 0.0 &&
                selectedItem?.longitude != 0.0)
            {
                val lat = selectedItem?.latitude ?: "37.745845".toDouble()
                val lng = selectedItem?.longitude ?: "-119.533125".toDouble()
                val camera = CameraUpdateFactory.newLatLngZoom(
                    LatLng(lat, lng),
                    12.0f)

                try {
                    map.moveCamera(camera)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }

                // Only an "incident" item gets its own marker, added directly to the map with its
                // data as the title.
                if (selectedItem?.type == "incident") {
                    val markerOptions = MarkerOptions()
                    markerOptions.position(LatLng(lat, lng))
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_incident))
                    markerOptions.anchor(0.5f, 0.5f)
                    markerOptions.title(selectedItem?.data ?: "")
                    map.addMarker(markerOptions)
                }
            }
            else {
                // On first launch the defaults apply, so the camera opens at 37.745845,
                // -119.533125 with zoom 5.8. A malformed saved string throws during parsing, and
                // the outer catch then leaves the camera unchanged.
                val lat = SharedPrefsHelper
                    .getString(applicationContext, "mapLat", "37.745845")
                    .toDouble()

                val lng = SharedPrefsHelper
                    .getString(applicationContext, "mapLng", "-119.533125")
                    .toDouble()

                val zoom = SharedPrefsHelper
                    .getString(applicationContext, "mapZoom", "5.8")
                    .toFloat()

                val camera = CameraUpdateFactory.newLatLngZoom(
                    LatLng(lat, lng),
                    zoom)

                try {
                    map.moveCamera(camera)
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
            }
        }
        catch (ignore: Exception) {
        }

        // Runs after the initial camera is set, so with tracking restored its last-location
        // animation replaces that position.
        enableMyLocation()

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        clusterManager = ClusterManager(this, map)

        // Icons used by the renderer for each kind of map item.
        val trafficCameraIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_traffic_cam)
        val travelCameraIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_travel_cam)
        val cmsIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_cms)
        val cmsOffIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_cms_off)
        val chainControlIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_chain_control)
        val highwayInfoIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_highway_info)
        val restAreaIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_rest_area)
        val restAreaClosedIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_rest_area_closed)
        val roadClosedIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_road_closed)
        val roadInfoIconDesc = BitmapDescriptorFactory.fromResource(R.drawable.ic_road_info)

        // The renderer gets one icon per item kind, plus the activity, the map and the cluster
        // manager.
        val renderer = ClusterItemRenderer(
            this, trafficCameraIconDesc, travelCameraIconDesc, cmsIconDesc, cmsOffIconDesc,
            chainControlIconDesc, highwayInfoIconDesc, restAreaIconDesc, restAreaClosedIconDesc,
            roadClosedIconDesc, roadInfoIconDesc, this, map, clusterManager)

        // Replace the cluster renderer and hand the current listeners over to it.
        clusterManager.setRenderer(renderer)

        val clusterClickListener = ClusterClickListener<MapItem>(this)
        clusterManager.setOnClusterClickListener(clusterClickListener)

        val markerInfoClickListener = MarkerInfoClickListener<MapItem>(this)
        clusterManager.setOnClusterItemClickListener(markerInfoClickListener)

        try {
            // Camera idle events let the cluster manager recluster after each move, and marker
            // clicks are routed to it so the cluster and item listeners fire.
            map.setOnCameraIdleListener(clusterManager)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        map.setOnMarkerClickListener(clusterManager)

        // Loads items without forcing a refresh, once the cluster manager and renderer are
        // installed.
        loadMapItems(false)
    }

    override fun onStart() {
        super.onStart()

        // The listeners are set again on every start; kind 0 and 1 choose the layer and tracking
        // actions in FabClickListener.
        findViewById<FloatingActionButton>(R.id.layers_fab)
            .setOnClickListener(FabClickListener(0, this))

        findViewById<FloatingActionButton>(R.id.tracking_fab)
            .setOnClickListener(FabClickListener(1, this))

        // Added on every onStart and removed in onStop, so one observer is active per visible
        // period.
        mapRepository.loadState.observe(this, object : ClearTaskOwner(), Observer<MapRepository.LoadState> {
            override fun onChanged(state: MapRepository.LoadState) {
                try {
                    snackbar?.dismiss()
                    snackbar = null
                } catch (ignore: Exception) {
                }

                // A successful state shows an indefinite progress message. A failure shows its
                // error with a retry action.
                if (state.success) {
                    snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.mainLayout),
                        "Fetching map items...",
                        Snackbar.LENGTH_INDEFINITE)
                }
                else {
                    // With an empty error message no snackbar is shown, and the previous one was
                    // already dismissed above.
                    if (state.errorMessage.isEmpty()) return

                    snackbar = Snackbar.make(findViewById<CoordinatorLayout>(
                        R.id.mainLayout),
                        state.errorMessage,
                        Snackbar.LENGTH_INDEFINITE)

                    // RefreshRunnable receives this observer, a ClearTaskOwner, so it can reach
                    // the activity.
                    snackbar?.setAction(R.string.msg_retry, RefreshRunnable(this))
                }

                snackbar?.show()
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The icon is chosen by priority. A disabled location beats tracking, so locationEnabled false
     * with trackingEnabled true still shows ic_location_disabled.
     */
    fun updateTrackingIcon() {
        findViewById<FloatingActionButton>(R.id.tracking_fab)
            .setImageDrawable(ContextCompat.getDrawable(applicationContext,
                when {
                    !locationEnabled -> {
                        R.drawable.ic_location_disabled
                    }
                    trackingEnabled -> {
                        R.drawable.ic_location_tracking
                    }
                    else -> {
                        R.drawable.ic_location_not_tracking
                    }
                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only request code 2 with RESULT_OK acts. Any other code or result is ignored after
            // the super call.
            0x2 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // Updates start before enableMyLocation, so locationEnabled is already true
                    // when the icon is updated.
                    startLocationUpdates()
                    enableMyLocation()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_map, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The refresh item forces a reload. The super call still supplies the return value for
            // every item.
            R.id.menuRefresh -> loadMapItems(true)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Stopping updates and clearing locationEnabled lets onResume start them again.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        locationEnabled = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray)
    {
        when (requestCode) {
            // If request is cancelled, the result array is empty.
            1 -> {
                // Request code 1 matches enableMyLocation's request. An empty result, from a
                // cancelled request, or a denial does nothing.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    startLocationUpdates()
                    enableMyLocation()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the updates that onPause stopped, unless a result has restarted them already.
        if (!locationEnabled) {
            startLocationUpdates()
        }
    }

    /**
     * Saves the camera and tracking flag before super.onStop. onMapReady() and enableMyLocation read them
     * back on the next launch.
     */
    override fun onStop() {
        try {
            // Reading map throws when onMapReady never ran, and the catch below logs it.
            val target = map.cameraPosition.target

            // Coordinates and zoom are stored as strings, because onMapReady reads them with
            // getString and parses them.
            SharedPrefsHelper.putString(applicationContext, "mapLat", target.latitude.toString())
            SharedPrefsHelper.putString(applicationContext, "mapLng", target.longitude.toString())
            SharedPrefsHelper.putString(applicationContext, "mapZoom",
                map.cameraPosition.zoom.toString())

            SharedPrefsHelper
                .putBoolean(applicationContext, "mapTracking", trackingEnabled)
        } catch (e: Exception) {
            Log.e("CalRoadReport", "[MapActivity] Failed to save current map camera position")
        }
        // Removes the load-state observer added in onStart, so the next onStart does not add a
        // second one.
        mapRepository.loadState.removeObservers(this)
        super.onStop()
    }
}
