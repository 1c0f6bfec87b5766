/*
 * Displays the user's favorite areas in a list, opens an area's details on tap, and on long press
 * enters an edit mode where dragging reorders and swiping removes a favorite with an undo
 * snackbar. The view model's favorites LiveData feeds both the adapter and incidentAreas, which
 * share one list object; a drop renumbers favoriteIndex and hands the whole list to
 * ReplaceAreasAction on a background thread. Per-area incident counts come from LoadHotSpotsAction
 * through a fresh MutableLiveData on each refresh. The editMode flag is read by the touch callback
 * on every gesture and is changed through setEditMode, which also reconfigures the pager, drawer,
 * toolbar, back handling, menu and helper panel. setEditMode relies on drawerToggle from
 * onCreateView and adapter from onViewCreated, and it tolerates a null optionsMenu.
 */
package app.favorites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.net.AdsUtil;
import app.incident.data.Area;
import app.incidents.IncidentAreaAdapter;
import app.incidents.IncidentViewModel;
import app.incidents.LoadHotSpotsAction;
import app.incidents.ReplaceAreasAction;
import app.incidents.SetAreaPriorityAction;
import app.ui.touch.SwipeDeleteCallback;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.ui.details.DetailsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Reflection;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the favorite incidents user saved
 */
public final class FavoriteIncidentsFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;
    /**
     * The view model is taken from the activity's ViewModelStore with its default factory, so
     * every fragment of that activity asking this way shares one IncidentViewModel. It is built on
     * the first getValue, and requireActivity throws if the fragment is not attached at that
     * moment.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(IncidentViewModel.class), new Function0<ViewModelStore>() {
        @Override
        public ViewModelStore invoke() {
            return FavoriteIncidentsFragment.this.requireActivity().getViewModelStore();
        }
    }, new Function0<ViewModelProvider.Factory>() {
        @Override
        public ViewModelProvider.Factory invoke() {
            return FavoriteIncidentsFragment.this.requireActivity().getDefaultViewModelProviderFactory();
        }
    });
    /**
     * Assigned in onViewCreated; the favorites observer, setEditMode and refreshIncidentCount all
     * dereference it without a null check.
     */
    public IncidentAreaAdapter adapter;
    /**
     * Read by the touch callback on each gesture to enable drag and swipe, so flipping it takes
     * effect without reattaching the ItemTouchHelper.
     */
    public boolean editMode;
    /**
     * Same list object the adapter displays, replaced on every favorites emission and edited in
     * place by the drop handler. It stays null until the first emission, hence the null checks
     * there.
     */
    public ArrayList<Area> incidentAreas;
    /**
     * Rebuilt with each view in onCreateView; setEditMode swaps its drawer indicator for a back
     * arrow and back again.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Null until onCreateOptionsMenu runs, so every use in setEditMode checks it first.
     */
    public Menu optionsMenu;
    /**
     * One instance reused across edit sessions: added on entering edit mode, removed on leaving.
     */
    public final BackPressCallback backCallback = new BackPressCallback();
    public HashMap viewCache;

    public final IncidentViewModel getViewModel() {
        return (IncidentViewModel) this.viewModel.getValue();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_incident_areas, menu);
        // Kept so setEditMode can later toggle the Done, Edit and Refresh items.
        this.optionsMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        // Requires the hosting activity's layout to contain drawer_layout and toolbar; the toggle
        // is tied to them for the hamburger/back-arrow swap.
        this.drawerToggle = new ActionBarDrawerToggle(requireActivity(), (DrawerLayout) requireActivity().findViewById(R.id.drawer_layout), (Toolbar) requireActivity().findViewById(R.id.toolbar), R.string.open_drawer, R.string.close_drawer);
        return layoutInflater.inflate(R.layout.fragment_favorite_incidents, viewGroup, false);
    }

    // Looks up views by id and caches them until the view is destroyed
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            // getView is null before onCreateView returns or after the view is destroyed; the
            // method returns null then and caches nothing. A failed findViewById stores null,
            // which the next call treats as a miss and looks up again.
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Context context = requireContext();
        // Drag and swipe gates both return editMode, so outside edit mode the list ignores
        // long-press drags and swipes.
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(context) {
            @Override
            public boolean isLongPressDragEnabled() {
                return FavoriteIncidentsFragment.this.editMode;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return FavoriteIncidentsFragment.this.editMode;
            }

            @Override
            public void onItemDropped(int fromPosition, int toPosition) {
                Area area;
                // Negative positions, such as RecyclerView.NO_POSITION (-1), skip the whole move
                // and nothing is saved.
                if (fromPosition >= 0 && toPosition >= 0) {
                    ArrayList<Area> areas = FavoriteIncidentsFragment.this.incidentAreas;
                    if (areas != null) {
                        // Remove-then-insert shifts the items in between: [A,B,C,D] moved from 0
                        // to 2 becomes [B,C,D] and then [B,C,A,D].
                        area = areas.remove(fromPosition);
                    } else {
                        area = null;
                    }
                    if (area != null) {
                        ArrayList<Area> targetAreas = FavoriteIncidentsFragment.this.incidentAreas;
                        if (targetAreas != null) {
                            targetAreas.add(toPosition, area);
                        }
                    }
                    ArrayList<Area> reorderedAreas = FavoriteIncidentsFragment.this.incidentAreas;
                    if (reorderedAreas != null) {
                        // Renumbers every area to its list position, so [B,C,A,D] gets
                        // favoriteIndex 0,1,2,3 and persisted order matches what is shown.
                        int index = 0;
                        int size = reorderedAreas.size();
                        while (index < size) {
                            ArrayList<Area> indexedAreas = FavoriteIncidentsFragment.this.incidentAreas;
                            indexedAreas.get(index).favoriteIndex = index;
                            index++;
                        }
                    }
                    IncidentViewModel incidentViewModel = FavoriteIncidentsFragment.this.getViewModel();
                    ArrayList<Area> savedAreas = FavoriteIncidentsFragment.this.incidentAreas;
                    if (savedAreas != null) {
                        // The full reordered list is persisted through doAsync with the view model
                        // as receiver, keeping the write off the main thread.
                        AsyncKt.doAsync(incidentViewModel, null, new ReplaceAreasAction(incidentViewModel, savedAreas));
                    }
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                IncidentAreaAdapter.AreaViewHolder areaViewHolder = (IncidentAreaAdapter.AreaViewHolder) viewHolder;
                // The holder's adapter position indexes adapter.areas, the list last set by the
                // favorites observer.
                final Area area = FavoriteIncidentsFragment.this.adapter.areas.get(areaViewHolder.getAdapterPosition());
                // Captured before removal so the undo action can put the area back at its old
                // slot.
                final int favoriteIndex = area.favoriteIndex;
                FavoriteIncidentsFragment.this.getViewModel().removeFavorite(area);
                // Snackbar is anchored to mainLayout through the view cache; its text names the
                // removed area.
                Snackbar snackbar = Snackbar.make((ConstraintLayout) FavoriteIncidentsFragment.this.findCachedView(R.id.mainLayout), "Favorite removed: " + area.name, 0);
                snackbar.setAction(R.string.msg_undo, new View.OnClickListener() {
                    @Override
                    public final void onClick(View undoView) {
                        IncidentViewModel incidentViewModel = FavoriteIncidentsFragment.this.getViewModel();
                        // Undo runs SetAreaPriorityAction in the background with the captured area
                        // and its former favoriteIndex.
                        AsyncKt.doAsync(incidentViewModel, null, new SetAreaPriorityAction(incidentViewModel, area, favoriteIndex));
                    }
                });
                snackbar.show();
            }
        };
        // The helper is attached to the list and also given to the adapter below.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView((RecyclerView) findCachedView(R.id.incident_areas_list));
        Context adapterContext = requireContext();
        this.adapter = new IncidentAreaAdapter(adapterContext, itemTouchHelper);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.incident_areas_list);
        IncidentAreaAdapter incidentAreaAdapter = this.adapter;
        recyclerView.setAdapter(incidentAreaAdapter);
        ((RecyclerView) findCachedView(R.id.incident_areas_list)).addItemDecoration(new DividerItemDecoration(((RecyclerView) findCachedView(R.id.incident_areas_list)).getContext(), 1));
        IncidentAreaAdapter incidentAreaAdapter2 = this.adapter;
        // Tap opens details; long press enters edit mode through StartEditAction.
        incidentAreaAdapter2.onItemClickListener = new OpenDetailsAction();
        incidentAreaAdapter2.onItemLongClickListener = new StartEditAction();
        ((TextView) findCachedView(R.id.no_favs_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NavController navController;
                MenuItem item;
                try {
                    // Tapping the empty-state text selects the destination of the third item in
                    // the drawer menu through NavigationUI on the nav_host_fragment controller.
                    navController = Navigation.findNavController(FavoriteIncidentsFragment.this.requireActivity(), R.id.nav_host_fragment);
                    View navView = FavoriteIncidentsFragment.this.requireActivity().findViewById(R.id.nav_view);
                    Menu menu = ((NavigationView) navView).getMenu();
                    item = menu.getItem(2);
                    NavigationUI.onNavDestinationSelected(item, navController);
                } catch (Exception ignored) {
                    // Navigation is not available; leave the screen as it is
                }
            }
        });
        // Bound to the view lifecycle, so the observer stops at onDestroyView and is registered
        // again with each new view.
        getViewModel().favorites.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                List list = (List) obj;
                IncidentAreaAdapter listAdapter = FavoriteIncidentsFragment.this.adapter;
                // Adapter and incidentAreas receive the same list object; the cast on the next
                // assignment requires the LiveData to hold an ArrayList.
                listAdapter.areas = list;
                listAdapter.notifyDataSetChanged();
                FavoriteIncidentsFragment.this.incidentAreas = (ArrayList) list;
                // An empty list shows the instruction text and skips the count fetch; a non-empty
                // list hides the text and reloads counts without a success toast.
                if (list.isEmpty()) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("Tap on the   icon  when viewing a CHP Incident Area to add to your favorites");
                    // Puts the star icon into the blank after "Tap on the"
                    spannableStringBuilder.setSpan(new ImageSpan(FavoriteIncidentsFragment.this.requireContext(), R.drawable.btn_star_big_off), 11, 12, 18);
                    ((TextView) FavoriteIncidentsFragment.this.findCachedView(R.id.no_favs_tv)).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                    TextView textView = (TextView) FavoriteIncidentsFragment.this.findCachedView(R.id.no_favs_tv);
                    textView.setVisibility(0);
                    return;
                }
                TextView textView2 = (TextView) FavoriteIncidentsFragment.this.findCachedView(R.id.no_favs_tv);
                textView2.setVisibility(8);
                FavoriteIncidentsFragment.this.refreshIncidentCount(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing makes findCachedView look them
        // up again in the next view.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null favorites value counts as zero, so counts reload on resume only when at least one
        // favorite is already loaded.
        List<Area> favorites = getViewModel().favorites.getValue();
        if ((favorites != null ? favorites.size() : 0) > 0) {
            refreshIncidentCount(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Done leaves edit mode, Edit enters it, Refresh reloads counts and toasts on success;
        // false is returned for every item, including unmatched ones.
        switch (menuItem.getItemId()) {
            case R.id.menuDone:
                setEditMode(false);
                break;
            case R.id.menuEdit:
                setEditMode(true);
                break;
            case R.id.menuRefresh:
                refreshIncidentCount(true);
                break;
        }
        return false;
    }

    // Switches between browsing and reordering the favorites list
    public final synchronized void setEditMode(boolean enabled) {
        ViewPropertyAnimator viewPropertyAnimator;
        // Returns at once when the mode is unchanged, so repeated exits from onPause, back press
        // and the Done item do nothing extra.
        if (enabled != this.editMode) {
            this.editMode = enabled;
            FragmentActivity activity = requireActivity();
            if (enabled) {
                View pagerView = activity.findViewById(R.id.pager);
                ((ViewPager2) pagerView).setUserInputEnabled(false);
                // Registered against the view lifecycle, so back press leaves edit mode instead of
                // navigating, and the callback is dropped if the view is destroyed first.
                activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), this.backCallback);
                View toolbarView = activity.findViewById(R.id.toolbar);
                ((Toolbar) toolbarView).setTitle(getString(R.string.edit_items));
                IncidentAreaAdapter incidentAreaAdapter = this.adapter;
                // Rebinds the list only when reorderMode actually changes; the leaving branch has
                // the same guard.
                if (true != incidentAreaAdapter.reorderMode) {
                    incidentAreaAdapter.reorderMode = true;
                    incidentAreaAdapter.notifyDataSetChanged();
                }
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(1);
                // The back arrow replaces the drawer indicator and its click leaves edit mode;
                // syncState applies the change to the toolbar.
                this.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                this.drawerToggle.setDrawerIndicatorEnabled(false);
                ActionBarDrawerToggle toggle = this.drawerToggle;
                View.OnClickListener navListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FavoriteIncidentsFragment.this.setEditMode(false);
                    }
                };
                toggle.setToolbarNavigationClickListener(navListener);
                toggle.syncState();
                // In edit mode only Done is visible; leaving reverses this to show Edit and
                // Refresh and hide Done.
                Menu menu = this.optionsMenu;
                if (menu != null) {
                    MenuItem doneItem = menu.findItem(R.id.menuDone);
                    if (doneItem != null) {
                        doneItem.setVisible(true);
                    }
                }
                Menu menu2 = this.optionsMenu;
                if (menu2 != null) {
                    MenuItem editItem = menu2.findItem(R.id.menuEdit);
                    if (editItem != null) {
                        editItem.setVisible(false);
                    }
                }
                Menu menu3 = this.optionsMenu;
                if (menu3 != null) {
                    MenuItem refreshItem = menu3.findItem(R.id.menuRefresh);
                    if (refreshItem != null) {
                        refreshItem.setVisible(false);
                    }
                }
                // The helper panel starts transparent, is made visible and fades in at y 0. On
                // exit it fades out and moves up by its own height, for example to y -120 for a
                // 120-pixel panel, staying visible but transparent.
                ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(R.id.helperLayout);
                constraintLayout.setAlpha(0.0f);
                constraintLayout.setVisibility(0);
                viewPropertyAnimator = constraintLayout.animate().alpha(1.0f).y(0.0f);
            } else {
                View pagerView = activity.findViewById(R.id.pager);
                ((ViewPager2) pagerView).setUserInputEnabled(true);
                this.backCallback.remove();
                View toolbarView = activity.findViewById(R.id.toolbar);
                ((Toolbar) toolbarView).setTitle(getString(R.string.app_name));
                IncidentAreaAdapter incidentAreaAdapter2 = this.adapter;
                if (incidentAreaAdapter2.reorderMode) {
                    incidentAreaAdapter2.reorderMode = false;
                    incidentAreaAdapter2.notifyDataSetChanged();
                }
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).setDrawerLockMode(0);
                this.drawerToggle.setDrawerIndicatorEnabled(true);
                this.drawerToggle.syncState();
                Menu menu4 = this.optionsMenu;
                if (menu4 != null) {
                    MenuItem doneItem = menu4.findItem(R.id.menuDone);
                    if (doneItem != null) {
                        doneItem.setVisible(false);
                    }
                }
                Menu menu5 = this.optionsMenu;
                if (menu5 != null) {
                    MenuItem editItem = menu5.findItem(R.id.menuEdit);
                    if (editItem != null) {
                        editItem.setVisible(true);
                    }
                }
                Menu menu6 = this.optionsMenu;
                if (menu6 != null) {
                    MenuItem refreshItem = menu6.findItem(R.id.menuRefresh);
                    if (refreshItem != null) {
                        refreshItem.setVisible(true);
                    }
                }
                ConstraintLayout constraintLayout2 = (ConstraintLayout) findCachedView(R.id.helperLayout);
                viewPropertyAnimator = constraintLayout2.animate().alpha(0.0f).y(0.0f - ((float) constraintLayout2.getHeight()));
            }
            // Both directions share an 800 ms animation, and the listener is cleared so none left
            // on the animator runs.
            viewPropertyAnimator.setDuration(800L).setListener(null);
        }
    }

    @Override
    public void onPause() {
        // Leaving edit mode before pausing restores pager input, drawer lock, title and menu and
        // removes the back callback.
        setEditMode(false);
        super.onPause();
    }


    /**
     * Each call makes a new LiveData and observer tied to the view lifecycle, which
     * LoadHotSpotsAction fills from a background thread. A non-empty map replaces the adapter's
     * counts; an empty map is treated as a failure and always toasts an error, while showMessage
     * only controls the success toast.
     */
    public final void refreshIncidentCount(final boolean showMessage) {
        IncidentViewModel incidentViewModel = getViewModel();
        MutableLiveData mutableLiveData = new MutableLiveData();
        AsyncKt.doAsync(incidentViewModel, null, new LoadHotSpotsAction(incidentViewModel, mutableLiveData));
        mutableLiveData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object obj) {
                Map map = (Map) obj;
                if (!map.isEmpty()) {
                    IncidentAreaAdapter countAdapter = FavoriteIncidentsFragment.this.adapter;
                    countAdapter.counts = map;
                    countAdapter.notifyDataSetChanged();
                    if (showMessage) {
                        AdsUtil.toast(FavoriteIncidentsFragment.this, "Incident Count Refreshed");
                        return;
                    }
                    return;
                }
                AdsUtil.toast(FavoriteIncidentsFragment.this, "Failed to refresh incident count\nCheck your internet connection");
            }
        });
    }

    /**
     * Passing true enables the callback from construction, so it intercepts back whenever it is
     * registered.
     */
    public final class BackPressCallback extends OnBackPressedCallback {
        @Override
        public void handleOnBackPressed() {
            FavoriteIncidentsFragment.this.setEditMode(false);
        }

        public BackPressCallback() {
            super(true);
        }
    }

    /**
     * Function object the adapter calls on item tap with the tapped Area.
     */
    final class OpenDetailsAction extends Lambda<Unit> implements Function1<Area, Unit> {
        OpenDetailsAction() {
            super(1);
        }

        @Override
        public Unit invoke(Area area) {
            Intent intent = new Intent(FavoriteIncidentsFragment.this.getActivity(), DetailsActivity.class);
            // The Area travels as the "incidentArea" extra, which putExtra accepts only for
            // Parcelable or Serializable types.
            intent.putExtra("incidentArea", area);
            FavoriteIncidentsFragment.this.startActivity(intent);
            return Unit.INSTANCE;
        }
    }

    /**
     * Function object the adapter calls on long press; the Area argument is not used and any long
     * press enters edit mode.
     */
    final class StartEditAction extends Lambda<Unit> implements Function1<Area, Unit> {
        StartEditAction() {
            super(1);
        }

        @Override
        public Unit invoke(Area area) {
            FavoriteIncidentsFragment.this.setEditMode(true);
            return Unit.INSTANCE;
        }
    }
}
