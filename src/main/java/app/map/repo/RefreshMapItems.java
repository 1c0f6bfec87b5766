/*
 * Rebuilds the map's item list in a background task. It reads every item type from the local DAO,
 * posts the cached items the user's settings allow, then refetches types that are empty or stale
 * and posts the merged list. Staleness comes from two millisecond timestamps stored as strings in
 * preferences: one for cameras and signs, one for chain control, highway info, rest areas and road
 * closures. While fetching it sets repository.stateLoading to a loading state, and it always ends
 * by posting a non-loading state that carries an error message if any fetch failed.
 */
package app.map.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.net.HttpClient;
import app.net.SharedPrefsHelper;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.anko.AnkoAsyncContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import androidx.preference.PreferenceManager;

public final class RefreshMapItems extends Lambda<Unit> implements Function1<AnkoAsyncContext<MapRepository>, Unit> {
    public final MapRepository repository;
    public final Context context;
    /**
     * force makes both refreshAll and refreshShort true, so every enabled type is refetched
     * whatever the stored timestamps say.
     */
    public final boolean force;
    public final MutableLiveData itemsData;

    public RefreshMapItems(MapRepository repository, Context context, boolean force, MutableLiveData itemsData) {
        super(1);
        this.repository = repository;
        this.context = context;
        this.force = force;
        this.itemsData = itemsData;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<MapRepository> receiver) {
        // items collects the result of the refresh pass, kept apart from cachedItems, which is
        // posted first.
        ArrayList<MapItem> items = new ArrayList<>();
        // Missing keys default to "0", so on a first run now minus 0 exceeds both limits and every
        // enabled type is fetched.
        long lastUpdate = Long.parseLong(SharedPrefsHelper.getString(this.context, "lastUpdateMapItems", "0"));
        long lastShortUpdate = Long.parseLong(SharedPrefsHelper.getString(this.context, "lastUpdateMapItemsShort", "0"));
        // Long-lived items go stale after a week, short-lived ones after five minutes.
        boolean refreshAll = this.force || new Date().getTime() - lastUpdate > 604800000;
        // Example: a short update stored 240000 ms ago gives 240000 > 300000 false, so the
        // short-lived types stay cached unless they are empty.
        boolean refreshShort = this.force || new Date().getTime() - lastShortUpdate > 300000;
        ArrayList<MapItem> cachedItems = new ArrayList<>();
        // Each setting defaults to true; the settings gate both the cached list and the fetches
        // below.
        boolean showCaCams = SharedPrefsHelper.getBoolean(this.context, "traffic_cam", true);
        boolean showNvCams = SharedPrefsHelper.getBoolean(this.context, "nv_cam", true);
        boolean showOrCams = SharedPrefsHelper.getBoolean(this.context, "or_cam", true);
        boolean showTravelCams = SharedPrefsHelper.getBoolean(this.context, "travel_cam", true);
        boolean showCms = SharedPrefsHelper.getBoolean(this.context, "cms_other", true);
        boolean showChainControl = SharedPrefsHelper.getBoolean(this.context, "chain_control", true);
        boolean showHighwayInfo = SharedPrefsHelper.getBoolean(this.context, "highway_info", true);
        boolean showRestAreas = SharedPrefsHelper.getBoolean(this.context, "ra_other", true);
        boolean showRoadClosures = SharedPrefsHelper.getBoolean(this.context, "road_closure", true);
        // Every type is read up front even when hidden, so the same lists serve both the cached
        // pass and the refresh pass.
        List<MapItem> caCams = this.repository.mapDao.getByType("ca_cam");
        List<MapItem> nvCams = this.repository.mapDao.getByType("nv_cam");
        List<MapItem> orCams = this.repository.mapDao.getByType("or_cam");
        List<MapItem> travelCams = this.repository.mapDao.getByType("travel_cam");
        List<MapItem> cmsSigns = this.repository.mapDao.getByType("cms_other");
        List<MapItem> nmsSigns = this.repository.mapDao.getByType("nms_other");
        List<MapItem> chainControls = this.repository.mapDao.getByType("chain_control");
        List<MapItem> highwayInfo = this.repository.mapDao.getByType("highway_info");
        List<MapItem> restAreas = this.repository.mapDao.getByType("ra_other");
        List<MapItem> roadClosures = this.repository.mapDao.getByType("road_closure");
        // Publish what is cached first.
        if (showCaCams) {
            cachedItems.addAll(caCams);
            if (showNvCams) {
                cachedItems.addAll(nvCams);
            }
            if (showOrCams) {
                cachedItems.addAll(orCams);
            }
        }
        if (showTravelCams) {
            cachedItems.addAll(travelCams);
        }
        if (showCms) {
            cachedItems.addAll(cmsSigns);
            cachedItems.addAll(nmsSigns);
        }
        // Stale short-lived items are left out of this first list so the map does not show
        // outdated closures or controls while they are refetched; long-lived types are shown even
        // when stale.
        if (showChainControl && !refreshShort) {
            cachedItems.addAll(chainControls);
        }
        if (showHighwayInfo && !refreshShort) {
            cachedItems.addAll(highwayInfo);
        }
        if (showRestAreas && !refreshShort) {
            cachedItems.addAll(restAreas);
        }
        if (showRoadClosures && !refreshShort) {
            cachedItems.addAll(roadClosures);
        }
        // This first post gives observers something to draw before any network work starts; the
        // same LiveData is posted again below only if something was refetched.
        this.itemsData.postValue(cachedItems);
        // failed records any fetch that returned false, while updatedLong and updatedShort record
        // successful fetches in each group; together they decide the final state and which
        // timestamps are saved.
        boolean failed;
        boolean updatedLong;
        if (showCaCams) {
            // A CA refresh happens only when the cache is empty or the weekly limit has passed;
            // otherwise both flags start false.
            if (!caCams.isEmpty() && !refreshAll) {
                updatedLong = false;
                failed = false;
            } else {
                // A loading state is posted only when none is already showing, and every fetch in
                // this method repeats this pattern before it starts.
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                // A false result from refreshCaCameras sets failed, and the cached caCams are
                // still added below.
                if (!this.repository.refreshCaCameras(1)) {
                    updatedLong = false;
                    failed = true;
                } else {
                    // After a successful refresh the list is read again from the DAO, since the
                    // refresh reports only a boolean and the new rows are in the database.
                    caCams = this.repository.mapDao.getByType("ca_cam");
                    updatedLong = true;
                    failed = false;
                }
            }
            items.addAll(caCams);
            if (showNvCams) {
                if (nvCams.isEmpty() || refreshAll) {
                    MapRepository.LoadState state = this.repository.stateLoading.getValue();
                    if (state == null || !state.loading) {
                        this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                    }
                    if (this.repository.refreshNvCameras()) {
                        nvCams = this.repository.mapDao.getByType("nv_cam");
                        updatedLong = true;
                    } else {
                        // A failed NV fetch keeps the old nvCams list, so the previously stored
                        // cameras are still added below.
                        failed = true;
                    }
                }
                items.addAll(nvCams);
            }
            if (showOrCams) {
                if (orCams.isEmpty() || refreshAll) {
                    MapRepository.LoadState state = this.repository.stateLoading.getValue();
                    if (state == null || !state.loading) {
                        this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                    }
                    if (this.repository.refreshOrCameras()) {
                        orCams = this.repository.mapDao.getByType("or_cam");
                        updatedLong = true;
                    } else {
                        failed = true;
                    }
                }
                items.addAll(orCams);
            }
        } else {
            // With CA cameras off, NV and OR cameras are neither shown nor fetched.
            updatedLong = false;
            failed = false;
        }
        if (showTravelCams) {
            if (travelCams.isEmpty() || refreshAll) {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                MapRepository repository = this.repository;
                boolean travelRefreshed = false;
                // The travel camera page is fetched and parsed here rather than through a
                // repository method; travelRefreshed stays false if anything throws or nothing
                // parses.
                try {
                    ArrayList<MapItem> travelItems = new ArrayList<>();
                    InputStream stream = new HttpClient().openStream("https://maps-data.example/travelphotos");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    boolean parsed;
                    try {
                        // Each camera is a "</div><div>"-separated line of the form lat|long|name|url.
                        String page = TextStreamsKt.readText(reader);
                        // Parsing starts only if the header marker is found past index 0; a page
                        // without it yields no items and counts as a failure.
                        int start = StringsKt.indexOf(page, "#LAT|LONG", 0, false);
                        if (start > 0) {
                            for (int pos = StringsKt.indexOf(page, "</div><div>", start, false); pos > 0;
                                    pos = StringsKt.indexOf(page, "</div><div>", pos, false)) {
                                // 11 is the length of the separator, so pos then points at the
                                // start of the camera line, and the next search from pos finds the
                                // separator that closes this line; the loop ends when no separator
                                // is left.
                                pos += 11;
                                String line = page.substring(pos, StringsKt.indexOf(page, "</div>", pos, false));
                                // Empty lines and lines starting with // are skipped, as are lines
                                // with fewer than four |-separated fields.
                                if (line.length() > 0 && !StringsKt.startsWith(line, "//", false)) {
                                    List<String> parts = StringsKt.split(line, new String[]{"|"}, false, 0);
                                    if (parts.size() >= 4) {
                                        // An unparseable latitude or longitude becomes 0.0 instead
                                        // of dropping the camera; for example "x|2.5|A|B" gives
                                        // latitude 0.0 and longitude 2.5, and passes A and B as
                                        // the first two constructor arguments.
                                        Double parsedLatitude = StringsKt.toDoubleOrNull(parts.get(0));
                                        double longitude = 0.0;
                                        double latitude;
                                        if (parsedLatitude != null) {
                                            latitude = parsedLatitude;
                                        } else {
                                            latitude = 0.0;
                                        }
                                        Double parsedLongitude = StringsKt.toDoubleOrNull(parts.get(1));
                                        if (parsedLongitude != null) {
                                            longitude = parsedLongitude;
                                        }
                                        travelItems.add(new MapItem(parts.get(2), parts.get(3), "", "travel_cam",
                                                latitude, longitude, 0, false, 0, 448));
                                    }
                                }
                            }
                        }
                        // An empty parse leaves the database untouched, so a page that changed its
                        // layout or returned nothing never wipes the stored cameras.
                        parsed = !travelItems.isEmpty();
                        if (parsed) {
                            if (travelItems.size() > 0) {
                                // Drop stored cameras that are gone from the list, unless they are favorites.
                                ArrayList<MapItem> staleItems = new ArrayList<>();
                                for (MapItem item : repository.mapDao.getByType("travel_cam")) {
                                    // Matching is by name through containsItem; favorites are kept
                                    // even when they are missing from the new list.
                                    if (!item.isFavorite && !repository.containsItem(travelItems, item.name)) {
                                        staleItems.add(item);
                                    }
                                }
                                if (!staleItems.isEmpty()) {
                                    repository.mapDao.deleteAll(staleItems);
                                }
                            }
                            // Insertion follows deletion, so stored cameras that are neither
                            // fetched nor favorites are gone before the new set is written.
                            repository.mapDao.insertAll(travelItems);
                        }
                    } catch (Throwable t) {
                        // closeFinally closes the reader while keeping t as the primary exception,
                        // which is then rethrown to the catches below.
                        CloseableKt.closeFinally(reader, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(reader, null);
                    travelRefreshed = parsed;
                } catch (HttpClient.HttpStatusException e) {
                    Log.e("MapRepository",
                            new StringBuilder().append("Failed to refresh cameras. ").append(e.getMessage()).toString());
                } catch (HttpClient.NetworkException e) {
                    Log.e("MapRepository",
                            new StringBuilder().append("Failed to refresh cameras. ").append(e.getMessage()).toString());
                } catch (Exception e) {
                    Log.e("MapRepository",
                            new StringBuilder().append("Failed to refresh cameras. ").append(e.getMessage()).toString());
                }
                if (travelRefreshed) {
                    travelCams = this.repository.mapDao.getByType("travel_cam");
                    updatedLong = true;
                } else {
                    failed = true;
                }
            }
            items.addAll(travelCams);
        }
        if (showCms) {
            if (cmsSigns.isEmpty() || refreshAll) {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                // CMS signs use the static refreshCmsCameras, the same call the short-term cache
                // check makes.
                if (MapRepository.refreshCmsCameras(this.repository, false, 1)) {
                    cmsSigns = this.repository.mapDao.getByType("cms_other");
                    updatedLong = true;
                } else {
                    failed = true;
                }
            }
            items.addAll(cmsSigns);
            // NMS signs share the cms_other setting and are refreshed alongside the CMS signs.
            if (nmsSigns.isEmpty() || refreshAll) {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                if (this.repository.refreshMessageSigns(false)) {
                    nmsSigns = this.repository.mapDao.getByType("nms_other");
                    updatedLong = true;
                } else {
                    failed = true;
                }
            }
            items.addAll(nmsSigns);
        }
        boolean updatedShort;
        if (showChainControl) {
            // Short-lived types refresh when empty or when refreshShort is set, and a success sets
            // updatedShort instead of updatedLong.
            if (!chainControls.isEmpty() && !refreshShort) {
                updatedShort = false;
            } else {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                if (this.repository.refreshChainControl(false)) {
                    chainControls = this.repository.mapDao.getByType("chain_control");
                    updatedShort = true;
                } else {
                    updatedShort = false;
                    failed = true;
                }
            }
            items.addAll(chainControls);
        } else {
            updatedShort = false;
        }
        if (showHighwayInfo) {
            if (highwayInfo.isEmpty() || refreshShort) {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                if (this.repository.refreshHighwayInfo(false)) {
                    highwayInfo = this.repository.mapDao.getByType("highway_info");
                    updatedShort = true;
                } else {
                    failed = true;
                }
            }
            items.addAll(highwayInfo);
        }
        if (showRestAreas) {
            if (restAreas.isEmpty() || refreshShort) {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                if (this.repository.refreshRestAreas(false)) {
                    restAreas = this.repository.mapDao.getByType("ra_other");
                    updatedShort = true;
                } else {
                    failed = true;
                }
            }
            items.addAll(restAreas);
        }
        if (showRoadClosures) {
            if (roadClosures.isEmpty() || refreshShort) {
                MapRepository.LoadState state = this.repository.stateLoading.getValue();
                if (state == null || !state.loading) {
                    this.repository.stateLoading.postValue(new MapRepository.LoadState(true, null, 2));
                }
                if (this.repository.refreshRoadClosures(false)) {
                    roadClosures = this.repository.mapDao.getByType("road_closure");
                    updatedShort = true;
                } else {
                    failed = true;
                }
            }
            items.addAll(roadClosures);
        }
        // If nothing was refetched, the cached list posted earlier stays the latest value.
        if (updatedLong || updatedShort) {
            this.itemsData.postValue(items);
        }
        // A timestamp is saved only for a group with at least one successful fetch, so a group
        // whose fetches all failed is retried on the next run, while a partial failure still saves
        // the time.
        if (updatedLong) {
            Context context = this.context;
            String value = String.valueOf(new Date().getTime());
            // The time is stored as a string because the top of this method reads it back as a
            // string and parses it with Long.parseLong; apply() writes it asynchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("lastUpdateMapItems", value);
            editor.apply();
        }
        if (updatedShort) {
            Context context = this.context;
            String value = String.valueOf(new Date().getTime());
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("lastUpdateMapItemsShort", value);
            editor.apply();
        }
        MutableLiveData<MapRepository.LoadState> stateData;
        MapRepository.LoadState finalState;
        // The final state is always posted and is never a loading state; only a failure carries a
        // message.
        if (failed) {
            stateData = this.repository.stateLoading;
            finalState = new MapRepository.LoadState(false, "Failed to refresh some map items.\nCheck your internet connection.");
        } else {
            stateData = this.repository.stateLoading;
            finalState = new MapRepository.LoadState(false, null, 2);
        }
        stateData.postValue(finalState);
        return Unit.INSTANCE;
    }
}
