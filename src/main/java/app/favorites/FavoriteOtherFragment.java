/*
 * Lists one tab of favorite map items in a RecyclerView and runs an edit mode in which rows can be
 * dragged to reorder or swiped to remove, with an undo. onCreateView builds the repository and
 * drawer toggle, onViewCreated wires the touch helper, adapter and LiveData observer, and
 * setEditMode switches the activity's pager, toolbar, drawers, back handling, menu and helper
 * banner together. The observer keeps favorites as the current list, which a drag renumbers and
 * saves in the background, and each emission also starts cache checks for the item types present.
 * Views are looked up through findCachedView, whose cache is cleared when the view is destroyed.
 */
package app.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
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

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.map.dialog.FavoritesAdapter;
import app.map.dialog.MapItemDialogFragment;
import app.map.repo.MapItem;
import app.map.repo.MapRepository;
import app.map.repo.NmsCacheCheck;
import app.map.repo.RaCacheCheck;
import app.map.repo.SaveMapItems;
import app.map.repo.ShortTermCacheCheck;
import app.ui.touch.SwipeDeleteCallback;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.map.MapActivity;
import com.google.android.material.snackbar.Snackbar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.anko.AsyncKt;

/**
 * Shows the favorite map items that aren't cameras and lets the user
 * reorder or remove them in edit mode.
 */
public final class FavoriteOtherFragment extends Fragment {

    /**
     * Created in onCreateView, so favoriteItems and the touch callbacks can only run after that.
     */
    public MapRepository mapRepository;

    /**
     * Created in onViewCreated; setEditMode dereferences it, so edit mode cannot be toggled before
     * the view exists.
     */
    public FavoritesAdapter adapter;

    /**
     * Null until the observer's first emission, which is why onItemDropped checks it before each
     * use.
     */
    public ArrayList<MapItem> favorites;

    // true while in edit mode; the drawers are locked then
    public boolean editMode;

    /**
     * Stays null until onCreateOptionsMenu stores it; setEditMode checks for that.
     */
    public Menu menu;

    // leaves edit mode when back is pressed
    public final FavoriteOtherBackCallback backCallback = new FavoriteOtherBackCallback();

    /**
     * Must be set before setEditMode runs, because both branches call into it.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * A single dialog instance is reused for every tapped item; only its mapItem is swapped before
     * showing.
     */
    public final MapItemDialogFragment detailDialog = new MapItemDialogFragment();

    /**
     * Turns edit mode on or off, updating the toolbar, drawers, menu and helper layout.
     */
    public final synchronized void setEditMode(boolean enable) {
        // An early return makes repeated calls harmless, so onPause, back, the nav arrow and both
        // menu items can all call this without double-registering the back callback or restarting
        // animations.
        if (enable == editMode)
            return;

        editMode = enable;
        FragmentActivity act = requireActivity();

        ViewPropertyAnimator va;
        if (enable) {
            // disable paging via swipe when in edit mode
            ((ViewPager2) act.findViewById(R.id.pager)).setUserInputEnabled(false);

            // enable back button to disable edit mode
            act.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

            ((Toolbar) act.findViewById(R.id.toolbar)).setTitle(getString(R.string.edit_items));

            // put the adapter into edit mode
            adapter.setEditMode(true);

            // disable left/right drawers when in edit mode
            ((DrawerLayout) act.findViewById(R.id.drawer_layout))
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // enable left arrow instead of hamburger button for closing edit mode
            drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            // With the drawer indicator off, the toolbar's navigation button no longer opens the
            // drawer and instead calls the listener set below.
            drawerToggle.setDrawerIndicatorEnabled(false);
            View.OnClickListener navListener = view -> {
                setEditMode(false);
            };
            drawerToggle.setToolbarNavigationClickListener(navListener);
            drawerToggle.syncState();

            // The menu is null until onCreateOptionsMenu has run. If so, only the other changes apply and the
            // Done/Edit items are left as they are.
            Menu m = menu;
            if (m != null) {
                MenuItem item = m.findItem(R.id.menuDone);
                if (item != null) {
                    item.setVisible(true);
                }
                item = m.findItem(R.id.menuEdit);
                if (item != null) {
                    item.setVisible(false);
                }
            }

            // Enter animation: the banner starts fully transparent, is made visible, then fades to
            // alpha 1 while moving to y = 0 over 800 ms.
            ConstraintLayout v = (ConstraintLayout) findCachedView(R.id.helperLayout);
            v.setAlpha(0);
            v.setVisibility(View.VISIBLE);
            va = v.animate().alpha(1).y(0.0f).setDuration(800);
        }
        else {
            // --------------------------- disable edit mode ---------------------------

            ((ViewPager2) act.findViewById(R.id.pager)).setUserInputEnabled(true);

            // Unregisters the handler added on enable; it is also dropped automatically when the
            // view lifecycle ends, because it was added with the view lifecycle owner.
            backCallback.remove();

            ((Toolbar) act.findViewById(R.id.toolbar)).setTitle(getString(R.string.app_name));

            // take the adapter out of edit mode
            adapter.setEditMode(false);

            ((DrawerLayout) act.findViewById(R.id.drawer_layout))
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // restore hamburger icon
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();

            Menu m = menu;
            if (m != null) {
                MenuItem item = m.findItem(R.id.menuDone);
                if (item != null) {
                    item.setVisible(false);
                }
                item = m.findItem(R.id.menuEdit);
                if (item != null) {
                    item.setVisible(true);
                }
            }

            ConstraintLayout v = (ConstraintLayout) findCachedView(R.id.helperLayout);
            // Exit animation: fades to alpha 0 while sliding up by its own height, e.g. a 120 px
            // tall banner ends at y = -120.
            va = v.animate().alpha(0).y(0.0f - v.getHeight()).setDuration(800);
        }

        // View.animate() hands back the same animator for a view each time, so this clears any
        // listener set on it earlier before the new animation runs.
        va.setListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that, after the view is recreated, findCachedView looks them up in
        // the new layout rather than returning views from the destroyed one.
        if (hashMap != null)
            hashMap.clear();
    }

    @Override
    public void onPause() {
        // Leaves edit mode before pausing so the pager swipe, drawers, toolbar title and back
        // handling are restored.
        setEditMode(false);
        super.onPause();
    }

    /**
     * Back press handler that leaves edit mode.
     */
    public final class FavoriteOtherBackCallback extends OnBackPressedCallback {
        public FavoriteOtherBackCallback() {
            // Enabled from creation; it is only registered while edit mode is on, so it intercepts
            // back presses only then.
            super(true);
        }
        @Override
        public void handleOnBackPressed() {
            setEditMode(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SwipeDeleteCallback callbackListener = new SwipeDeleteCallback(requireContext()) {

            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging and swiping are both off unless edit mode is on.
                return editMode;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return editMode;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                FavoritesAdapter.FavoriteViewHolder holder = ((FavoritesAdapter.FavoriteViewHolder)viewHolder);

                // The item and its favoriteIndex are read before removal so the undo action can
                // put the same item back at its old place.
                MapItem item = adapter.items.get(holder.getAdapterPosition());
                int favoriteIndex = item.favoriteIndex;

                // remove from favorites
                mapRepository.removeFavorite(item);

                // removed - provide Snackbar for user to undo
                Snackbar snack = Snackbar.make((ConstraintLayout) findCachedView(R.id.mainLayout), "Favorite removed: "+item.name, Snackbar.LENGTH_LONG);
                snack.setAction(R.string.msg_undo, v -> {
                    mapRepository.addFavoriteAt(item, favoriteIndex);
                });
                snack.show();
            }

            @Override
            public void onItemDropped(int fromPosition, int toPosition) {
                // Guards against negative positions, such as the -1 that RecyclerView reports when
                // a holder has no position.
                if (fromPosition >= 0 && toPosition >= 0) {
                    MapItem item = favorites!=null? favorites.remove(fromPosition) : null;
                    if (item != null) {
                        if (favorites != null)
                            favorites.add(toPosition, item);
                    }
                    if (favorites != null) {
                        // renumber items (positions)
                        for (int i = 0, len = favorites.size(); i < len; i++) {
                            // Makes favoriteIndex match list order; e.g. [A,B,C] dragged from 0 to
                            // 2 becomes [B,C,A] with indices 0, 1, 2.
                            favorites.get(i).favoriteIndex = i;
                        }
                    }

                    // save the new order
                    if (favorites != null) {
                        // The whole renumbered list is written off the main thread.
                        AsyncKt.doAsync(mapRepository, null, new SaveMapItems(mapRepository, favorites));
                    }
                }
            }

        };

        // The helper is attached to the list and also passed to the adapter, so both work with the
        // same drag handling.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callbackListener);
        itemTouchHelper.attachToRecyclerView((RecyclerView) findCachedView(R.id.cameras_list));

        adapter = new FavoritesAdapter(requireContext(), itemTouchHelper);
        ((RecyclerView) findCachedView(R.id.cameras_list)).setAdapter(adapter);

        ((RecyclerView) findCachedView(R.id.cameras_list)).addItemDecoration(
                new DividerItemDecoration(((RecyclerView) findCachedView(R.id.cameras_list)).getContext(),
                        1
                )
        );
        // The tag check keeps quick repeated taps from showing the dialog twice. Both callbacks
        // return Unit.INSTANCE because the adapter holds Kotlin function types.
        adapter.onItemClick = (item) -> {
            if (getParentFragmentManager().findFragmentByTag("map_item_dialog_fragment") == null) {
                detailDialog.mapItem = item;
                detailDialog.setMapButtonHidden(false);
                detailDialog.show(getParentFragmentManager(), "map_item_dialog_fragment");
            }
            return Unit.INSTANCE;
        };

        // A long press on any row is another way into edit mode.
        adapter.onItemLongClick = (item) -> {
            setEditMode(true);
            return Unit.INSTANCE;
        };

        ((TextView) findCachedView(R.id.no_favs_tv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the empty-state text opens the map screen; any exception thrown
                    // while starting it is caught and ignored.
                    try {
                        Intent intent = new Intent(requireContext(), MapActivity.class);
                        startActivity(intent);
                    }
                    catch(Exception ignored) {}
                }
            });

        // Observed with the view lifecycle, so updates stop when the view is destroyed. Each
        // emission replaces both the adapter's items and favorites.
        favoriteItems().observe(getViewLifecycleOwner(), new Observer<List<MapItem>>() {
            @Override
            public void onChanged(final List<MapItem> it) {
                adapter.setItems(it);

                favorites = (ArrayList<MapItem>) it;

                if (it.isEmpty()) {
                    // The span covers index 11 only, the middle of the three spaces after "the",
                    // which is drawn as the star icon.
                    SpannableStringBuilder str = new SpannableStringBuilder("Tap on the   icon  when viewing an item on the Live Map and it'll show up here");
                    str.setSpan(new ImageSpan(requireContext(), R.drawable.btn_star_big_off), 11, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ((TextView) findCachedView(R.id.no_favs_tv)).setText(str, TextView.BufferType.SPANNABLE);

                    ((TextView) findCachedView(R.id.no_favs_tv)).setVisibility(View.VISIBLE);
                }
                else {
                    ((TextView) findCachedView(R.id.no_favs_tv)).setVisibility(View.GONE);
                    // find which item types are present
                    boolean cms = false;
                    boolean nms = false;
                    boolean ra = false;
                    // Sets one flag per type, so each cache check runs at most once per emission;
                    // e.g. two "nms_other" items and one "ra_other" item start only NmsCacheCheck
                    // and RaCacheCheck. Other types start none.
                    for (MapItem item : it) {
                        switch (item.type) {
                            case "cms_other":
                                cms = true;
                                break;
                            case "nms_other":
                                nms = true;
                                break;
                            case "ra_other":
                                ra = true;
                                break;
                        }
                    }
                    // run the cache check for each item type present
                    if (cms)
                        AsyncKt.doAsync(mapRepository, null, new ShortTermCacheCheck(mapRepository));
                    if (nms)
                        AsyncKt.doAsync(mapRepository, null, new NmsCacheCheck(mapRepository));
                    if (ra)
                        AsyncKt.doAsync(mapRepository, null, new RaCacheCheck(mapRepository));
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_edit_items, menu);
        // Kept so setEditMode can swap the Done and Edit items later.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menuDone:
                setEditMode(false);
                break;
            case R.id.menuEdit:
                setEditMode(true);
                break;
        }
        // Returns false for every item, so the selection is not reported as consumed, even for
        // Done and Edit.
        return false;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FavoriteOtherFragment() {
    }

    /**
     * The favorites this tab lists: the map items that aren't cameras, or with the argument
     * "cameras" set (the camera favorites tab) the cameras.
     */
    public LiveData<List<MapItem>> favoriteItems() {
        Bundle args = getArguments();
        // Missing arguments, or a false "cameras" flag, select the non-camera favorites.
        return args != null && args.getBoolean("cameras") ? mapRepository.getFavoriteCameras() : mapRepository.getFavoriteNonCameras();
    }

    /**
     * Raw map from view ID (boxed int) to View. It is null until first use and emptied in
     * onDestroyView.
     */
    public HashMap hashMap;

    /**
     * Looks up a view in this fragment's layout, caching the result.
     */
    public View findCachedView(int i) {
        // The map is created lazily and starts again after onDestroyView clears it.
        if (hashMap == null)
            hashMap = new HashMap();

        // A null stored by an earlier failed findViewById reads back as null, so that ID is looked
        // up again on the next call.
        View view = (View) hashMap.get(i);
        if (view == null) {
            // If getView() is null, nothing is cached and null is returned.
            view = getView();
            if (view == null)
                return null;
            view = view.findViewById(i);
            hashMap.put(i, view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle s) {
        // Each view creation builds a new repository over the item DAO.
        AppDatabase db = AppDatabase.Companion.getDatabase(requireContext());
        mapRepository = new MapRepository(db.mapItemDao());

        // enable menus for this Fragment
        setHasOptionsMenu(true);

        final FragmentActivity activity = requireActivity();
        // Built from the activity's drawer layout and toolbar, so those views must already exist
        // when this fragment's view is created.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, (DrawerLayout) activity.findViewById(R.id.drawer_layout),
                (Toolbar) activity.findViewById(R.id.toolbar),
                R.string.open_drawer,
                R.string.close_drawer
        );
        drawerToggle = toggle;
        return inflater.inflate(R.layout.fragment_favorite_other, container,false);
    }
}
