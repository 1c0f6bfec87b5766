/*
 * Previews the font size chosen for the app's lists, using one sample highway, camera and
 * incident, each shown in its own RecyclerView. onViewCreated reads the saved index under
 * lists_font_size, shows its label from font_size_label and positions the slider. It then sets up
 * dividers and backgrounds and fills the lists through loadLists. Each slider move rebuilds all
 * three lists, updates the label and stores the new index. Views come from an id cache that
 * onDestroyView clears.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teldarix.calroadreport.R;

import app.highway.db.Highway;
import app.highways.viewmodel.HighwayListAdapter;
import app.incident.data.Incident;
import app.incidents.IncidentAdapter;
import app.map.dialog.FavoritesAdapter;
import app.map.repo.MapItem;
import app.net.AdsUtil;

import com.google.android.material.slider.Slider;

import androidx.recyclerview.widget.DividerItemDecoration;

import androidx.preference.PreferenceManager;
import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;

/**
 * A {@link Fragment} subclass to set the font size of the lists.
 */
public final class ListsFontSizeFragment extends Fragment {

    /**
     * Id-to-view cache keyed by autoboxed Integer ids, emptied when the view is destroyed.
     */
    public HashMap viewCache;

    /**
     * Returns null without caching while getView() is null. A cached null counts as a miss, so an
     * id that is not found is looked up again on each call.
     */
    public View findCachedViewById(final int i) {
        if (null == this.viewCache) {
            this.viewCache = new HashMap();
        }
        final View view = (View) this.viewCache.get(i);
        if (null == view) {
            final View root = this.getView();
            if (null != root) {
                final View findViewById = root.findViewById(i);
                this.viewCache.put(i, findViewById);
                return findViewById;
            }
            return null;
        }
        return view;
    }

    public static final int defaultIndex = 0;
    /**
     * Fixed sample rows, built once per fragment; they are only displayed, never saved.
     */
    public final List<Highway> highways = CollectionsKt.listOf(new Highway(1, "I-80", false, 0, 12));
    public final List<MapItem> cameras = CollectionsKt.listOf(new MapItem("Hwy 80 at Donner Lake", "", "", "ca_cam", 0.0, 0.0, 0, false, 0, 448));
    public final List<Incident> incidents = CollectionsKt.listOf(new Incident("Traffic Hazard", "12:00 PM", "I80 E / " + "Donner Rd\nTruckee", "", ""));

    /**
     * Creates fresh adapters on every call and attaches them, so every row is bound again. The
     * view must exist, because the lists come from findCachedViewById.
     */
    public final void loadLists() {
        Context context = requireContext();
        final HighwayListAdapter highwayListAdapter = new HighwayListAdapter(context, null);
        RecyclerView highwaysList = (RecyclerView) findCachedViewById(R.id.highways_list);
        highwaysList.setAdapter(highwayListAdapter);
        highwayListAdapter.setHighways(highways);
        Context context2 = requireContext();
        final FavoritesAdapter cameraAdapter = new FavoritesAdapter(context2, null);
        final RecyclerView camerasList = (RecyclerView) findCachedViewById(R.id.cameras_list);
        camerasList.setAdapter(cameraAdapter);
        cameraAdapter.setCameras(cameras);
        Context context3 = requireContext();
        final IncidentAdapter incidentAdapter = new IncidentAdapter(context3);
        final RecyclerView incidentsList = (RecyclerView) findCachedViewById(R.id.incidents);
        incidentsList.setAdapter(incidentAdapter);
        // IncidentAdapter receives its list by direct field assignment, so notifyDataSetChanged is
        // needed to redraw it.
        incidentAdapter.incidents = incidents;
        incidentAdapter.notifyDataSetChanged();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Toolbar toolbar = view.getRootView().findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.lists_font_size));
        }
        final String[] sizeLabel = getResources().getStringArray(R.array.font_size_label);
        final int[] sizeValue = getResources().getIntArray(R.array.font_size_value);
        final Context context = requireContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Index 1 is used when nothing is stored; it must be a valid position in font_size_label.
        int i = 1;
        if (preferences != null) {
            i = preferences.getInt("lists_font_size", 1);
        }
        int sizeIndex = i;
        final TextView textView = (TextView) findCachedViewById(R.id.size_tv);
        textView.setText(sizeLabel[sizeIndex]);
        final Slider slider = (Slider) findCachedViewById(R.id.size_slider);
        // Set before the listener is attached, so restoring the saved value neither rebuilds the
        // lists nor writes preferences.
        slider.setValue(sizeIndex);
        ((Slider) findCachedViewById(R.id.size_slider)).addOnChangeListener(new Slider.OnChangeListener() {

            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                int sizeIndex2 = (int) value;
                // The new index is not passed to the rebuilt adapters here; this listener only
                // shows it and stores it under lists_font_size.
                loadLists();
                final TextView textView = (TextView) findCachedViewById(R.id.size_tv);
                textView.setText(sizeLabel[sizeIndex2]);
                final Context context = requireContext();
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putInt("lists_font_size", sizeIndex2);
                edit.apply();
            }
        });
        final TextView textView2 = (TextView) findCachedViewById(R.id.small_tv);
        // Only the two end labels use font_size_value, with its first and last entries.
        AdsUtil.setFontSize(textView2, sizeValue[0]);
        final TextView textView3 = (TextView) findCachedViewById(R.id.large_tv);
        AdsUtil.setFontSize(textView3, sizeValue[sizeValue.length - 1]);
        // Dividers are added once here rather than in loadLists, so rebuilding the lists on each
        // slider move does not stack extra decorations. Each pair of lookups returns the same
        // cached view.
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.highways_list);
        final RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.highways_list);
        Context highwaysContext = recyclerView2.getContext();
        recyclerView.addItemDecoration(new DividerItemDecoration(highwaysContext, DividerItemDecoration.VERTICAL));
        RecyclerView camerasList = (RecyclerView) findCachedViewById(R.id.cameras_list);
        RecyclerView cameraRecyclerView = (RecyclerView) findCachedViewById(R.id.cameras_list);
        Context cameraContext = cameraRecyclerView.getContext();
        camerasList.addItemDecoration(new DividerItemDecoration(cameraContext, DividerItemDecoration.VERTICAL));
        RecyclerView incidentsList = (RecyclerView) findCachedViewById(R.id.incidents);
        RecyclerView incidentsRecyclerView = (RecyclerView) findCachedViewById(R.id.incidents);
        Context incidentsContext = incidentsRecyclerView.getContext();
        incidentsList.addItemDecoration(new DividerItemDecoration(incidentsContext, DividerItemDecoration.VERTICAL));
        findCachedViewById(R.id.highways_list).setBackgroundColor(-7829368);
        findCachedViewById(R.id.cameras_list).setBackgroundColor(-7829368);
        findCachedViewById(R.id.incidents).setBackgroundColor(-7829368);
        // The initial fill comes after the decorations and backgrounds are in place.
        loadLists();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_lists_font_size, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        HashMap viewCache = this.viewCache;
        if (null != viewCache) {
            viewCache.clear();
        }
    }
}
