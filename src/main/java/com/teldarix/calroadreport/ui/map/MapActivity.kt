package com.teldarix.calroadreport.ui.map

import android.app.Activity
import android.content.Intent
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
import com.teldarix.calroadreport.ui.map.ClearTaskOwner
import app.map.dialog.ClusterClickListener
import app.map.dialog.ClusterItemRenderer
import app.map.dialog.LayerToggleHandler
import app.map.dialog.MapItemDialogFragment
import app.core.main.ui.map.MapLayerDialogFragment
import app.map.dialog.MarkerInfoClickListener
import app.core.main.ui.map.RefreshRunnable
import app.map.dialog.ResolutionFailureListener
import app.map.dialog.ZoomLevelHandler
import c.c.b.a.a.x.b.l0
import c.c.b.a.c.k
import c.c.b.a.c.m.l.a0
import c.c.b.a.c.m.l.b0
import c.c.b.a.c.m.l.d0
import c.c.b.a.c.m.l.e0
import c.c.b.a.c.m.l.g0
import c.c.b.a.c.m.l.n
import c.c.b.a.c.m.l.p0
import c.c.b.a.g.h0
import c.c.b.a.g.i
import c.c.b.a.g.m0
import c.c.b.a.h.d_2
import c.c.b.a.h.q
import c.c.b.a.h.r
import c.c.b.a.k.y
import c.c.e.a.b.c_2

import com.teldarix.calroadreport.R
import com.teldarix.calroadreport.data.AppDatabase
import com.google.android.gms.common.api.internal.LifecycleCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import f.b.c.l
import f.p.s
import f.p.t
import f.u.j

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Registered in onCreate as the map-ready callback, so the map arrives in i(). That method sets up
 * the camera, clustering and location, then loads the items.
 */
class MapActivity : l(), d_2 {

    companion object {
        private const val INITIAL_VALUE = 0
    }

    /**
     * Assigned in onCreate and read by FabClickListener when the layers button opens the dialog.
     */
    lateinit var mapLayerDialogFragment: MapLayerDialogFragment
    private lateinit var mapRepository: MapRepository
    private var snackbar: Snackbar? = null
    private var selectedItem: MapItem? = null
    private val markerCache = MapItemDialogFragment()
    var trackingEnabled: Boolean = false
    private val mapLock = Any()

    /**
     * Used until i() replaces it with the saved "min_map_cluster" value, if one exists.
     */
    var minClusterSize = 10
    /**
     * Assigned only in i(). onStop reads it inside a try, so the exception thrown when the map
     * never arrived is logged, not propagated.
     */
    lateinit var map: c.c.b.a.h.b
    /**
     * Holds no value until the first fix. FabClickListener reads it inside a try, so tapping
     * before any fix does nothing.
     */
    lateinit var lastLocation: Location
    lateinit var fusedLocationClient: c.c.b.a.g.a
    lateinit var locationCallback: c.c.b.a.g.b
    lateinit var locationRequest: LocationRequest
    /**
     * Becomes true only after startLocationUpdates passes the permission check. The tracking
     * button then toggles tracking instead of asking for permission, and the icon stops showing
     * "disabled".
     */
    var locationEnabled = false
    lateinit var clusterManager: c_2<MapItem>

    /**
     * Without fine-location permission, this asks for it with request code 1 and returns;
     * onRequestPermissionsResult calls it again on grant. With permission, it restores the saved
     * tracking flag and, when that flag is set, centres at zoom 12 on the last known location.
     */
    fun enableMyLocation() {
        // Any result other than 0 counts as not granted.
        if (f.i.c.a.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            val permissions = arrayOf("android.permission.ACCESS_FINE_LOCATION")
            // requestPermissions exists only from API 23. Older devices take the posted path on
            // the main looper.
            if (Build.VERSION.SDK_INT >= 23) {
                b(1)
                requestPermissions(permissions, 1)
            }
            else {
                Handler(Looper.getMainLooper()).post(f.i.b.a(permissions, this, 1))
            }
            return
        }

        try {
            map.a.w5(true)
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }

        val preferences = j.a(applicationContext)
        // A missing preference or missing key leaves tracking off.
        trackingEnabled = preferences?.getBoolean("mapTracking", false) ?: false

        if (trackingEnabled) {
            // Request the last known location and center the map on it.
            val client = fusedLocationClient
            val builder = n.a<Any, Location>()
            builder.a = m0(client)
            builder.d = 2414
            val task = client.b(0, builder.a()) as y<Location>

            val lastLocationListener = c.c.b.a.k.f_2<Location> { location ->
                if (location != null) {
                    lastLocation = location

                    val camera = k.E(
                        LatLng(location.latitude, location.longitude),
                        12.0f)

                    map.b(camera)
                }
            }

            val successListener = c.c.b.a.k.t(c.c.b.a.k.j.a, lastLocationListener)
            task.b_3.b(successListener)

            // Tie the listener to this activity so it is dropped when the activity stops.
            val lifecycleFragment = LifecycleCallback.c(this)
            var onStopCallback = lifecycleFragment.f("TaskOnStopCallback", y.a::class.java)
            // Reuses the holder already registered under "TaskOnStopCallback", so repeated calls
            // add to one list instead of creating another.
            if (onStopCallback == null) {
                onStopCallback = y.a(lifecycleFragment)
            }
            // The listener list is shared, so it is changed only under its own lock. Entries are
            // weak references, so the holder does not keep listeners alive.
            synchronized(onStopCallback.f) {
                onStopCallback.f.add(WeakReference(successListener))
            }
            task.h()
        }

        // Runs only on the permitted path. The early return above leaves the icon unchanged.
        updateTrackingIcon()
    }

    private fun loadMapItems(forceRefresh: Boolean = false) {
        // Each call creates a fresh LiveData and adds a new observer tied to this activity. A
        // manual refresh therefore gets its own result.
        val mapItems = s<List<MapItem>>()
        h.b.a.b.a(mapRepository, null,
            RefreshMapItems(mapRepository, applicationContext, forceRefresh, mapItems), 1)

        mapItems.f(this, object : t<List<MapItem>> {
            override fun a(list: List<MapItem>) {
                synchronized(mapLock) {
                    runOnUiThread(ClearAndSaveRunnable(this, list))
                }
            }
        })
    }

    /**
     * i() reads fusedLocationClient and mapRepository, which are assigned further down, so the map
     * callback must not run before this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        t().A(toolbar)
        u()?.m(true)
        u()?.n(true)

        mapLayerDialogFragment = MapLayerDialogFragment()
        mapLayerDialogFragment.zoomHandler = ZoomLevelHandler(this)
        mapLayerDialogFragment.layerHandler = LayerToggleHandler(this)

        val mapFragment = p().H(R.id.map) as SupportMapFragment

        // Ask for the map; the callback is queued if the map is not created yet.
        l0.e("getMapAsync must be called on the main thread.")
        val fragmentDelegate = mapFragment.a0
        val lifecycleDelegate = fragmentDelegate.a
        if (lifecycleDelegate != null) {
            try {
                (lifecycleDelegate as SupportMapFragment.a).b.I4(c.c.b.a.h.k(this))
            } catch (e: RemoteException) {
                throw c.c.b.a.h.i.d_2(e)
            }
        }
        else {
            fragmentDelegate.h.add(this)
        }

        locationCallback = object : c.c.b.a.g.b() {
            override fun a(locationResult: LocationResult?) {
                // A null result leaves lastLocation and the camera unchanged.
                locationResult ?: return

                val locations = locationResult.e
                lastLocation = (if (locations.size == 0) {
                    null
                }
                else {
                    // The last entry in the batch becomes lastLocation.
                    locations[locations.size - 1]
                })!!

                // lastLocation stays current even with tracking off, so turning tracking on later
                // can centre on it.
                if (!trackingEnabled) return

                // Every location in the batch moves the camera in order, so the camera ends on the
                // newest one.
                for (location in locationResult.e) {
                    val camera = k.D(
                        LatLng(location.latitude, location.longitude))

                    map.b(camera)
                }
            }
        }

        // Sets the desired interval for active location updates. This interval is
        // inexact.
        val request = LocationRequest()
        locationRequest = request
        LocationRequest.y(10000L)
        request.f = 10000L
        if (!request.h) {
            // Until a fastest interval is set explicitly, it follows interval / 6: 10000 / 6.0 =
            // 1666 ms. This is overwritten with 5000 ms just below.
            request.g = (10000L.toDouble() / 6.0).toLong()
        }

        // Sets the fastest rate for active location updates. This interval is exact.
        LocationRequest.y(5000L)
        // Marks the fastest interval as explicit, so later interval changes no longer derive it
        // from the /6 rule.
        locationRequest.h = true
        locationRequest.g = 5000L

        // High accuracy priority
        locationRequest.e = 100

        val locationRequests = ArrayList<LocationRequest>()
        locationRequests.add(locationRequest)

        // Check if the device's location settings are adequate for the app's needs,
        // with the results provided through a task.
        val settingsClient = c.c.b.a.g.h_2(this)
        // The settings check covers only this one request.
        val settingsRequest = c.c.b.a.g.d_2(locationRequests, false, false, null)
        val builder = n.a<Any, Any?>()
        builder.a = h0(settingsRequest)
        builder.d = 2426
        val task = settingsClient.b(0, builder.a()) as y<Any?>

        val executor = c.c.b.a.k.j.a
        // Success and failure listeners run on the same executor. Failures are handed to
        // ResolutionFailureListener.
        task.b_3.b(c.c.b.a.k.t(executor, ClearTaskOwner<Any?>(this)))
        task.h()
        task.a(executor, ResolutionFailureListener(this))

        fusedLocationClient = c.c.b.a.g.a(this)

        // Must exist before onStart, which observes mapRepository.loadState.
        mapRepository = MapRepository(AppDatabase.getInstance(application).mapItemDao())

        if (intent.hasExtra("mapItem")) {
            // A passed item controls the initial camera in i() instead of the saved position.
            selectedItem = intent.getParcelableExtra("mapItem")
        }
    }

    /**
     * Returns silently without permission and leaves locationEnabled false, so onResume tries
     * again.
     */
    fun startLocationUpdates() {
        if (f.i.c.a.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return
        }

        locationEnabled = true

        // Register the location callback with the fused location client.
        val client = fusedLocationClient
        val request = locationRequest
        val callback = locationCallback

        val clientRequest = c.c.b.a.f.e.t(request, c.c.b.a.f.e.t.p, null, false, false, false,
            null, false, false, null, Long.MAX_VALUE)
        // The caller's thread must have a Looper, because callbacks are delivered on that looper.
        // The callers (onResume and the permission and activity results) run on the main thread.
        l0.l(Looper.myLooper() != null,
            "Can't create handler inside thread that has not called Looper.prepare()")
        val looper = Looper.myLooper()
        val listenerType = c.c.b.a.g.b::class.java.simpleName
        l0.i(callback, "Listener must not be null")
        l0.i(looper, "Looper must not be null")
        l0.i(listenerType, "Listener type must not be null")
        val listenerHolder = c.c.b.a.c.m.l.h_2<c.c.b.a.g.b>(looper, callback, listenerType)
        val unregisterCall = c.c.b.a.g.j(client, listenerHolder)
        val registerCall = i(client, unregisterCall, callback, null, clientRequest, listenerHolder)

        val registration = c.c.b.a.c.m.l.l<Any, c.c.b.a.g.b>(null)
        registration.a = registerCall
        registration.b = unregisterCall
        registration.c = listenerHolder
        registration.d = 2436
        l0.b(true, "Must set register function")
        l0.b(registration.b != null, "Must set unregister function")
        l0.b(registration.c != null, "Must set holder")

        val listenerKey = registration.c.c_4
        l0.i(listenerKey, "Key must not be null")
        val holder = registration.c
        val registerMethod = e0(registration, holder, null, true, registration.d)
        val unregisterMethod = g0(registration, listenerKey)
        val runnable = d0.e
        l0.i(holder.c_4, "Listener has already been released.")
        l0.i(unregisterMethod.a, "Listener has already been released.")

        val apiManager = client.h
        val taskSource = c.c.b.a.k.i<Void>()
        apiManager.c(taskSource, registerMethod.d, client)
        val registrationCall = p0(b0(registerMethod, unregisterMethod, runnable), taskSource)
        val handler = apiManager.r
        // Registration completes later on the handler. locationEnabled is already true before it
        // does.
        handler.sendMessage(handler.obtainMessage(8, a0(registrationCall, apiManager.m.get(), client)))
    }

    /**
     * Map-ready callback. The order is traffic preference, UI flags, cluster size, camera,
     * location, renderer, then item loading.
     */
    override fun i(googleMap: c.c.b.a.h.b) {
        this.map = googleMap

        val trafficEnabled = SharedPrefsHelper.getBoolean(applicationContext, "traffic", false)
        try {
            googleMap.a.Q6(trafficEnabled)
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }

        try {
            map.d().a.q2(true)
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }

        try {
            map.d().a.j2(false)
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }

        try {
            map.d().a.M6(false)
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }

        minClusterSize = SharedPrefsHelper.getInt(applicationContext, "min_map_cluster", minClusterSize)

        val cameraMoveStartedListener = object : c.c.b.a.h.b.c_2 {
            override fun a(reason: Int) {
                // Only reason 1 turns tracking off. Other camera-move reasons keep it on.
                if (reason == 1) {
                    trackingEnabled = false
                    updateTrackingIcon()
                }
            }
        }
        try {
            map.a.F1(q(cameraMoveStartedListener))
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }

        try {
            // An item with latitude or longitude exactly 0.0 is treated as having no position, and
            // the saved camera is used instead.
            if (selectedItem != null && selectedItem?.latitude != 0.0 &&
                selectedItem?.longitude != 0.0)
            {
                val lat = selectedItem?.latitude ?: "37.745845".toDouble()
                val lng = selectedItem?.longitude ?: "-119.533125".toDouble()
                val camera = k.E(
                    LatLng(lat, lng),
                    12.0f)

                try {
                    map.a.v4(camera.a)
                } catch (e: RemoteException) {
                    throw c.c.b.a.h.i.d_2(e)
                }

                // Only "incident" items get an extra marker. Other types just move the camera.
                if (selectedItem?.type == "incident") {
                    val markerOptions = c.c.b.a.h.i.c_2()
                    markerOptions.y(LatLng(lat, lng))
                    markerOptions.h = k.s(R.drawable.ic_incident)
                    markerOptions.i = 0.5f
                    markerOptions.j = 0.5f
                    markerOptions.f = selectedItem?.description ?: ""
                    map.a(markerOptions)
                }
            }
            else {
                // Values written by onStop. The defaults apply on first launch: 37.745845,
                // -119.533125 at zoom 5.8.
                val lat = SharedPrefsHelper
                    .getString(applicationContext, "mapLat", "37.745845")
                    .toDouble()

                val lng = SharedPrefsHelper
                    .getString(applicationContext, "mapLng", "-119.533125")
                    .toDouble()

                val zoom = SharedPrefsHelper
                    .getString(applicationContext, "mapZoom", "5.8")
                    .toFloat()

                val camera = k.E(
                    LatLng(lat, lng),
                    zoom)

                try {
                    map.a.v4(camera.a)
                } catch (e: RemoteException) {
                    throw c.c.b.a.h.i.d_2(e)
                }
            }
        }
        catch (ignore: Exception) {
        }

        // Called here because it needs the map to be assigned.
        enableMyLocation()

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        clusterManager = c_2(this, map)

        // Icons used by the renderer for each kind of map item.
        val trafficCameraIconDesc = k.s(R.drawable.ic_traffic_cam)
        val travelCameraIconDesc = k.s(R.drawable.ic_travel_cam)
        val cmsIconDesc = k.s(R.drawable.ic_cms)
        val cmsOffIconDesc = k.s(R.drawable.ic_cms_off)
        val chainControlIconDesc = k.s(R.drawable.ic_chain_control)
        val highwayInfoIconDesc = k.s(R.drawable.ic_highway_info)
        val restAreaIconDesc = k.s(R.drawable.ic_rest_area)
        val restAreaClosedIconDesc = k.s(R.drawable.ic_rest_area_closed)
        val roadClosedIconDesc = k.s(R.drawable.ic_road_closed)
        val roadInfoIconDesc = k.s(R.drawable.ic_road_info)

        val renderer = ClusterItemRenderer(
            this, trafficCameraIconDesc, travelCameraIconDesc, cmsIconDesc, cmsOffIconDesc,
            chainControlIconDesc, highwayInfoIconDesc, restAreaIconDesc, restAreaClosedIconDesc,
            roadClosedIconDesc, roadInfoIconDesc, this, map, clusterManager)

        // Replace the cluster renderer and hand the current listeners over to it.
        clusterManager.e.e(null)
        // The old renderer's listeners are detached before the swap. The new renderer receives the
        // manager's existing k and j listeners before d() runs.
        clusterManager.e.f(null)
        clusterManager.c.a()
        clusterManager.b.a()
        clusterManager.e.i()
        clusterManager.e = renderer
        renderer.h()
        clusterManager.e.e(clusterManager.k)
        clusterManager.e.d(null)
        clusterManager.e.g(null)
        clusterManager.e.f(clusterManager.j)
        clusterManager.e.c(null)
        clusterManager.e.a(null)
        clusterManager.d()

        val clusterClickListener = ClusterClickListener<MapItem>(this)
        // The manager's field and the renderer are set together so the two stay in step, as in the
        // handover above.
        clusterManager.k = clusterClickListener
        clusterManager.e.e(clusterClickListener)

        val markerInfoClickListener = MarkerInfoClickListener<MapItem>(this)
        clusterManager.j = markerInfoClickListener
        clusterManager.e.f(markerInfoClickListener)

        try {
            map.a.r1(r(clusterManager))
        } catch (e: RemoteException) {
            throw c.c.b.a.h.i.d_2(e)
        }
        map.e(clusterManager)

        // Items load only after the cluster manager and renderer exist.
        loadMapItems(false)
    }

    override fun onStart() {
        super.onStart()

        // Kinds 0 and 1 must match the branches in FabClickListener.
        findViewById<FloatingActionButton>(R.id.layers_fab)
            .setOnClickListener(FabClickListener(0, this))

        findViewById<FloatingActionButton>(R.id.tracking_fab)
            .setOnClickListener(FabClickListener(1, this))

        // Every state change first dismisses any shown snackbar, so at most one is visible.
        mapRepository.loadState.f(this, object : t<MapRepository.LoadState> {
            override fun a(state: MapRepository.LoadState) {
                try {
                    snackbar?.b(3)
                    snackbar = null
                } catch (ignore: Exception) {
                }

                // A successful state shows an indefinite "Fetching map items..." bar.
                if (state.success) {
                    snackbar = Snackbar.j(findViewById<CoordinatorLayout>(R.id.mainLayout),
                        "Fetching map items...",
                        Snackbar.LENGTH_INDEFINITE)
                }
                else {
                    // A failure with an empty message leaves no snackbar, since the old one was
                    // already dismissed.
                    if (state.errorMessage.isEmpty()) return

                    snackbar = Snackbar.j(findViewById<CoordinatorLayout>(
                        R.id.mainLayout),
                        state.errorMessage,
                        Snackbar.LENGTH_INDEFINITE)

                    // Retry is offered only when there is an error message.
                    snackbar?.k(R.string.msg_retry, RefreshRunnable(this))
                }

                snackbar?.l()
            }
        })
    }

    override fun y(): Boolean {
        onBackPressed()
        return true
    }

    fun updateTrackingIcon() {
        findViewById<FloatingActionButton>(R.id.tracking_fab)
            .setImageDrawable(f.i.c.a.c(applicationContext,
                when {
                    // Disabled takes precedence, so the tracking flag is ignored until updates
                    // start.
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
            // Request code 2 reacts only to RESULT_OK. Every other result is ignored.
            0x2 -> when (resultCode) {
                Activity.RESULT_OK -> {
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
            // A manual refresh forces reloading, then still falls through to super.
            R.id.menuRefresh -> loadMapItems(true)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        fusedLocationClient.d(locationCallback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray)
    {
        when (requestCode) {
            // If request is cancelled, the result array is empty.
            1 -> {
                // An empty grantResults array means the request was cancelled. 0 means granted.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == 0))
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
        // Retries every resume until startLocationUpdates succeeds.
        if (!locationEnabled) {
            startLocationUpdates()
        }
    }

    /**
     * Saves the camera and tracking flag before super.onStop. i() and enableMyLocation read them
     * back on the next launch.
     */
    override fun onStop() {
        try {
            val target = map.c().e

            SharedPrefsHelper.putString(applicationContext, "mapLat", target.e.toString())
            SharedPrefsHelper.putString(applicationContext, "mapLng", target.f.toString())
            SharedPrefsHelper.putString(applicationContext, "mapZoom",
                map.c().f.toString())

            SharedPrefsHelper
                .putBoolean(applicationContext, "mapTracking", trackingEnabled)
        } catch (e: Exception) {
            Log.e("CalRoadReport", "[MapActivity] Failed to save current map camera position")
        }
        super.onStop()
    }
}
