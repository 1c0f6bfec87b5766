/*
 * Shows the incidents of one area in a refreshable list, backed by an IncidentViewModel scoped to
 * the host activity. onViewCreated syncs the selected area with the view model, builds the adapter
 * and observes the view model's state. Each state either renders the list or an error panel, or
 * triggers loadIncidents when it belongs to another area or is over a minute old. The options menu
 * adds an alert for the area, refreshes, or toggles the area as a favorite. Tapping an incident
 * opens its details in another fragment.
 */
package app.incidents;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alert.data.Alert;
import app.incident.data.Area;
import app.incident.data.Incident;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.anko.AsyncKt;

public final class IncidentsFragment extends Fragment {
    public static final int ZERO = 0;
    /**
     * Created on the first getValue call. The store and factory come from the host activity, so
     * fragments of the same activity receive the same IncidentViewModel instance.
     */
    public final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(IncidentViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));
    /**
     * Set in onViewCreated; reaching the checks below while it is unset throws an
     * uninitialized-property exception.
     */
    public IncidentAdapter adapter;
    /**
     * The area whose incidents are shown. It may be set before the view is created; otherwise it
     * is taken from the view model's selectedArea.
     */
    public Area incidentArea;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    public MenuItem favoriteItem;
    /**
     * Lazily created map from view id to view, filled by _$_findCachedViewById and cleared when
     * the view is destroyed.
     */
    public HashMap viewCache;

    /**
     * Does nothing until incidentArea is set. The error panel is hidden and the spinner started
     * before the load is dispatched, so a retry begins from a clean screen. The state observer set
     * up in onViewCreated stops the spinner.
     */
    public final void loadIncidents() {
        Area area = incidentArea;
        if (area != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(R.id.error_layout);
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "error_layout");
            constraintLayout.setVisibility(8);
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) _$_findCachedViewById(R.id.swipe_refresh);
            Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "swipe_refresh");
            swipeRefreshLayout.setRefreshing(true);
            IncidentViewModel viewModel = getViewModel();
            Objects.requireNonNull(viewModel);
            Intrinsics.checkNotNullParameter(area, "incidentArea");
            // Anko's doAsync runs LoadAreaStateAction off the main thread, with the view model as
            // receiver.
            AsyncKt.doAsync(viewModel, null, new LoadAreaStateAction(viewModel, area));
        }
    }

    /**
     * The star follows incidentArea.isFavorite, and a null area shows the off star. Returns early
     * while favoriteItem is unset; onCreateOptionsMenu calls this again after inflating the menu.
     */
    public final void updateFavoriteIcon() {
        Area area = incidentArea;
        MenuItem menuItem;
        Resources resources;
        int iconRes;
        if (area == null || !area.isFavorite) {
            menuItem = favoriteItem;
            if (menuItem == null) {
                return;
            }
            resources = getResources();
            iconRes = R.drawable.btn_star_big_off;
        } else {
            menuItem = favoriteItem;
            if (menuItem == null) {
                return;
            }
            resources = getResources();

            iconRes = R.drawable.btn_star_big_on;
        }
        menuItem.setIcon(ResourcesCompat.getDrawable(resources, iconRes, null));
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache drops references to the destroyed views, so the next view hierarchy
        // is looked up afresh.
        super.onDestroyView();
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Looks the id up in the cache, falling back to findViewById on the root view and storing the
     * result. While the fragment has no view it returns null without caching. A null lookup result
     * is stored as well and is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Every branch returns false, so the item is not reported as handled.
        int itemId = menuItem.getItemId();
        // Opens DetailsActivity with a new Alert for this area. For example, area "Bay Area" gives
        // the title "Bay Area Incidents". With no area, the title is "Area Incidents" and an empty
        // string is passed as the name argument.
        if (itemId == R.id.menuAddAlert) {
            Area area = incidentArea;
            String str;
            String name;
            if (area == null || (name = area.name) == null) {
                str = "Area Incidents";
            } else {
                str = name + " Incidents";
            }
            Area area2 = incidentArea;
            String str3;
            if (area2 == null || (str3 = area2.name) == null) {
                str3 = "";
            }

            Alert alert = new Alert(0, str, "incident_area", str3, "", 0, 0, 0, 192);
            Intent intent = new Intent(getActivity(), DetailsActivity.class);
            intent.putExtra("alert", alert);
            startActivity(intent);
            return false;
        } else if (itemId != R.id.menuFavorite) {
            if (itemId != R.id.menuRefresh) {
                return false;
            }
            // Refresh does nothing when no area is set, since loadIncidents checks incidentArea.
            loadIncidents();
            return false;
        } else {
            if (incidentArea != null) {
                Area area3 = incidentArea;
                Intrinsics.checkNotNull(area3);
                Area area4 = incidentArea;
                Intrinsics.checkNotNull(area4);
                // Flips the flag on the Area object in place, then updates the star before any
                // background work starts, so the icon responds at once.
                area3.isFavorite = true ^ area4.isFavorite;
                updateFavoriteIcon();
                Area area5 = incidentArea;
                Intrinsics.checkNotNull(area5);
                // An area that becomes a favorite goes to UpdateAreaAction on a background thread;
                // one that stops being a favorite goes to removeFavorite on the view model.
                if (area5.isFavorite) {
                    IncidentViewModel viewModel = getViewModel();
                    Area area6 = incidentArea;
                    Intrinsics.checkNotNull(area6);
                    Objects.requireNonNull(viewModel);

                    Intrinsics.checkNotNullParameter(area6, "incidentArea");
                    AsyncKt.doAsync(viewModel, null, new UpdateAreaAction(viewModel, area6));
                } else {
                    IncidentViewModel viewModel2 = getViewModel();
                    Area area7 = incidentArea;
                    Intrinsics.checkNotNull(area7);
                    viewModel2.removeFavorite(area7);
                }
            }
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Keeps the fragment and view model agreeing on the area. An area handed to this fragment
        // wins; otherwise one kept in the view model is restored, for example when the fragment is
        // recreated without one.
        if (incidentArea == null) {
            incidentArea = getViewModel().selectedArea;
        } else {
            getViewModel().selectedArea = incidentArea;
        }
        Activity activity = getActivity();
        if (activity != null) {
            StringBuilder builder = new StringBuilder();
            Area area = incidentArea;
            // With no area, the title reads "CHP Incidents".
            builder.append(area != null ? area.name : "CHP");
            builder.append(" Incidents");
            activity.setTitle(builder.toString());
        }
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // A new adapter is made for each view, because the RecyclerView is new each time.
        adapter = new IncidentAdapter(context);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.incidents);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "incidents");
        IncidentAdapter adapter2 = adapter;
        if (adapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        recyclerView.setAdapter(adapter2);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.incidents);
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(R.id.incidents);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "incidents");
        Context context2 = recyclerView3.getContext();
        recyclerView2.addItemDecoration(new DividerItemDecoration(context2, DividerItemDecoration.VERTICAL));
        IncidentAdapter adapter3 = adapter;
        if (adapter3 != null) {
            // The click handler is set before any state arrives, so rows are clickable from their
            // first bind.
            adapter3.onItemClickListener = new IncidentClickHandler();
            // Observing with the view lifecycle owner stops delivery once the view is destroyed,
            // so the cached views used below exist whenever it runs.
            getViewModel().state.observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object value) {
                    IncidentViewModel.IncidentState incidentState = (IncidentViewModel.IncidentState) value;
                    String str = incidentState.code;
                    Area area = incidentArea;
                    // Reload when the state belongs to another area or is older than a minute
                    if (!(!Intrinsics.areEqual(str, area != null ? area.code : null))) {
                        IncidentsFragment owner = IncidentsFragment.this;
                        long timestamp = incidentState.timestamp;
                        Objects.requireNonNull(owner);
                        // For example, a state stamped 45,000 ms ago is shown, while one stamped
                        // 61,000 ms ago goes to loadIncidents; a state exactly 60,000 ms old is
                        // still shown.
                        if ((new Date().getTime() - timestamp > 60000 ? 1 : 0) == 0) {
                            SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout) IncidentsFragment.this._$_findCachedViewById(R.id.swipe_refresh);
                            Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout2, "swipe_refresh");
                            swipeRefreshLayout2.setRefreshing(false);
                            // An empty title marks success, and the list is shown with its count.
                            // Any other title is shown as the error message with the list hidden.
                            if (((incidentState.title.length() == 0 ? 1 : 0)) != 0) {
                                RecyclerView recyclerView = (RecyclerView) IncidentsFragment.this._$_findCachedViewById(R.id.incidents);
                                Intrinsics.checkNotNullExpressionValue(recyclerView, "incidents");
                                recyclerView.setVisibility(0);
                                TextView textView = (TextView) IncidentsFragment.this._$_findCachedViewById(R.id.count_tv);
                                Intrinsics.checkNotNullExpressionValue(textView, "count_tv");
                                Fragment fragment = IncidentsFragment.this;
                                Object[] objArr = {Integer.valueOf(incidentState.incidents.size())};
                                // number_of_incidents is formatted with the list size, for example
                                // 7.
                                textView.setText(fragment.getResources().getString(R.string.number_of_incidents, objArr));
                                IncidentAdapter adapter = IncidentsFragment.this.adapter;
                                if (adapter != null) {
                                    List<Incident> incidents = incidentState.incidents;
                                    Intrinsics.checkNotNullParameter(incidents, "incidents");
                                    // The state's list is used as is, and notifyDataSetChanged
                                    // rebinds every row because no finer change is computed.
                                    adapter.incidents = incidents;
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                            RecyclerView recyclerView2 = (RecyclerView) IncidentsFragment.this._$_findCachedViewById(R.id.incidents);
                            Intrinsics.checkNotNullExpressionValue(recyclerView2, "incidents");
                            // 4 is View.INVISIBLE, so the list keeps its space while the error
                            // panel is shown.
                            recyclerView2.setVisibility(4);
                            TextView textView2 = (TextView) IncidentsFragment.this._$_findCachedViewById(R.id.count_tv);
                            Intrinsics.checkNotNullExpressionValue(textView2, "count_tv");
                            textView2.setText("");
                            ConstraintLayout constraintLayout = (ConstraintLayout) IncidentsFragment.this._$_findCachedViewById(R.id.error_layout);
                            Intrinsics.checkNotNullExpressionValue(constraintLayout, "error_layout");
                            constraintLayout.setVisibility(0);
                            TextView textView3 = (TextView) IncidentsFragment.this._$_findCachedViewById(R.id.error_tv);
                            Intrinsics.checkNotNullExpressionValue(textView3, "error_tv");
                            textView3.setText(incidentState.title);
                            return;
                        }
                    }
                    // If incidentArea is null, loadIncidents does nothing, so a stale or foreign
                    // state then leaves the screen unchanged.
                    IncidentsFragment.this.loadIncidents();
                }
            });
            ((SwipeRefreshLayout) _$_findCachedViewById(R.id.swipe_refresh)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    loadIncidents();
                }
            });
            ((Button) _$_findCachedViewById(R.id.retry_btn)).setOnClickListener(new ButtonClickListener(0, this));
            ((Button) _$_findCachedViewById(R.id.cancel_btn)).setOnClickListener(new ButtonClickListener(1, this));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    public final IncidentViewModel getViewModel() {
        return (IncidentViewModel) viewModelLazy.getValue();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_incidents, menu);
        // favoriteItem is stored before updateFavoriteIcon runs, so the star can reflect the
        // area's current flag.
        favoriteItem = menu.findItem(R.id.menuFavorite);
        updateFavoriteIcon();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Needed for the framework to call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return layoutInflater.inflate(R.layout.fragment_incidents, viewGroup, false);
    }

    /**
     * Opens an incident's details by replacing the content of details_fragment_view with a new
     * IncidentDetailsFragment. That fragment is given the incident, this fragment's area and
     * clearDetails set to true. The transaction is added to the back stack, so Back returns here.
     */
    final class IncidentClickHandler extends Lambda<Unit> implements Function1<Incident, Unit> {
        IncidentClickHandler() {
            super(1);
        }

        @Override
        public Unit invoke(Incident incident) {
            Intrinsics.checkNotNullParameter(incident, "incident");
            FragmentManager fragmentManager = IncidentsFragment.this.getParentFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The four animations are, in order, enter, exit, pop enter and pop exit.
            transaction.setCustomAnimations(R.anim.slide_in_left,
                    R.anim.slide_out_left,
                    R.anim.slide_in_right,
                    R.anim.slide_out_right);
            Area area = IncidentsFragment.this.incidentArea;
            IncidentDetailsFragment incidentDetailsFragment = new IncidentDetailsFragment();
            incidentDetailsFragment.filter = incident;
            incidentDetailsFragment.route = area;
            incidentDetailsFragment.clearDetails = true;
            transaction.replace(R.id.details_fragment_view, incidentDetailsFragment, null);
            transaction.addToBackStack(null);
            transaction.commit();
            return Unit.INSTANCE;
        }
    }
}
