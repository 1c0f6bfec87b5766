/*
 * Shows incident areas with per-area incident counts, using an IncidentViewModel shared with the
 * host activity. onCreateView inflates the layout, and onViewCreated wires the adapter, row
 * actions, areas observer and swipe refresh. The view cache holds only between those callbacks and
 * onDestroyView. Counts reload on resume, when the number of areas changes, and on swipe or the
 * menu item. Each reload goes through refreshIncidentCount, which shows the spinner until a
 * background load posts its result.
 */
package com.teldarix.calroadreport.ui.incidents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.AdsUtil;
import app.incidents.IncidentAreaAdapter;
import app.incidents.IncidentViewModel;
import app.incidents.LoadHotSpotsAction;

import com.teldarix.calroadreport.R;

import androidx.recyclerview.widget.DividerItemDecoration;

import kotlin.jvm.internal.Reflection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

import org.jetbrains.anko.AsyncKt;

public final class IncidentAreasFragment extends Fragment {
  public static final int DEFAULT_INDEX = 0;
  public IncidentAreaAdapter adapter;
  /**
   * Maps view ids to views already looked up, so repeated findCachedView calls skip findViewById.
   * It is cleared in onDestroyView so a recreated view never gets stale children.
   */
  public HashMap viewCache;
  /**
   * Resolved on the first getViewModel call. The store and factory come from the activity, so the
   * ViewModel outlives this fragment's view.
   */
  public final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this,
      Reflection.getOrCreateKotlinClass(IncidentViewModel.class),
      new ActivityViewModelStoreProducer(this),
      new ActivityViewModelFactoryProducer(this));

  /**
   * Returns the cached view for the id, otherwise looks it up in the current root view and caches
   * it. It returns null without caching when there is no root view. A null lookup result is
   * stored, but get still returns null, so the lookup is retried next time.
   */
  public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View cached = (View)this.viewCache.get(id);
    View result = cached;
    if(cached == null) {
      cached = this.getView();
      if(cached == null) {
        result = null;
      } else {
        result = cached.findViewById(id);
        this.viewCache.put(id, result);
      }
    }

    return result;
  }

  /**
   * Starts the spinner and runs LoadHotSpotsAction on a background thread with a fresh LiveData.
   * It then observes that LiveData with the view lifecycle, so each call adds its own observer,
   * which is dropped when the view is destroyed. manual only controls the success toast; a failure
   * always toasts.
   */
  public final void refreshIncidentCount(final boolean manual) {
    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.findCachedView(R.id.swipe_refresh);
    refreshLayout.setRefreshing(true);
    IncidentViewModel vm = this.getViewModel();
    MutableLiveData counts = new MutableLiveData();
    AsyncKt.doAsync(vm, null,
        new LoadHotSpotsAction(vm, counts));
    counts.observe(this.getViewLifecycleOwner(), new Observer() {

      @Override
      public void onChanged(Object o) {
        Map incidentCount = (Map)o;
        SwipeRefreshLayout layout = (SwipeRefreshLayout)findCachedView(R.id.swipe_refresh);
        layout.setRefreshing(false);
        // An empty result means the counts could not be loaded
        if(!incidentCount.isEmpty()) {
          adapter.counts = incidentCount;
          adapter.notifyDataSetChanged();
          // Automatic refreshes update the list without a toast.
          if(!manual) {
            return;
          }

          AdsUtil.toast(IncidentAreasFragment.this, "Incident Count Refreshed");
        } else {
          AdsUtil.toast(IncidentAreasFragment.this, "Failed to refresh incident count\nCheck your internet connection");
        }

      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    HashMap cache = this.viewCache;
    if(cache != null) {
      cache.clear();
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    List areas = this.getViewModel().areas.getValue();
    int count;
    if(areas != null) {
      count = areas.size();
    } else {
      count = 0;
    }

    // Skips the refresh while areas are unloaded or empty; the areas observer can trigger it once
    // their count changes.
    if(count > 0) {
      this.refreshIncidentCount(false);
    }

  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    Context context = this.requireContext();
    this.adapter = new IncidentAreaAdapter(context, null);
    RecyclerView areasView = (RecyclerView)this.findCachedView(R.id.incident_areas);
    IncidentAreaAdapter areaAdapter = this.adapter;
    areasView.setAdapter(areaAdapter);
    areasView = (RecyclerView)this.findCachedView(R.id.incident_areas);
    view = (RecyclerView)this.findCachedView(R.id.incident_areas);
    Context viewContext = view.getContext();
    areasView.addItemDecoration(new DividerItemDecoration(viewContext, DividerItemDecoration.VERTICAL));
    areaAdapter = this.adapter;
    areaAdapter.onItemClickListener = new IncidentAreaAction(0, this);
    areaAdapter.onFavoriteClickListener = new IncidentAreaAction(1, this);
    this.getViewModel().areas.observe(this.getViewLifecycleOwner(), new Observer() {

      @Override
      public void onChanged(Object o) {
        List areas = (List)o;
        // Read before the list is replaced, so the comparison below sees the old size.
        int previousCount = adapter.getItemCount();
        adapter.areas = areas;
        adapter.notifyDataSetChanged();
        // Reload the counts when the number of areas changed
        if(previousCount != areas.size()) {
          refreshIncidentCount(false);
        }
      }
    });
    ((SwipeRefreshLayout)this.findCachedView(R.id.swipe_refresh))
        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public final void onRefresh() {
        refreshIncidentCount(true);
      }
    });
  }

  public final IncidentViewModel getViewModel() {
    return (IncidentViewModel)this.viewModelLazy.getValue();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // Needed so that onCreateOptionsMenu is called and the refresh item appears.
    this.setHasOptionsMenu(true);
    return inflater.inflate(R.layout.fragment_incident_areas, container, false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_refresh, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.menuRefresh) {
      this.refreshIncidentCount(true);
    }

    return false;
  }
}
