/*
 * Shows the user's favorite highways in a list fed by an activity-scoped HighwayViewModel, and
 * opens a highway's details on tap. Each time the observed favorites list changes, the adapter and
 * the local list are refreshed, and a hint text is shown when the list is empty. An edit mode,
 * entered from the menu or by long-pressing an item, enables swipe-to-delete with undo and
 * drag-to-reorder, and saves the new order in the background. setEditMode is the single switch for
 * that mode: it changes the pager, the drawer toggle, the toolbar, the menu items, the back
 * handling and a helper bar together. setEditMode relies on the drawer toggle created in
 * onCreateView and the adapter created in onViewCreated, so it must not run before both.
 */
package app.favorites;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

import app.highway.db.Highway;
import app.highways.viewmodel.HighwayListAdapter;
import app.highways.viewmodel.HighwayViewModel;
import app.highways.viewmodel.SaveHighwaysAction;
import app.highways.viewmodel.UpdateHighwayAction;
import app.ui.touch.SwipeDeleteCallback;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.ui.details.DetailsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.anko.AsyncKt;

public final class FavoriteHighwaysFragment extends Fragment {
    public static final int DEFAULT_MODE = 0;
    /**
     * Lazily built map from view id to the found view, filled by _$_findCachedViewById and cleared
     * in onDestroyView.
     */
    public HashMap _$_findViewCache;
    /**
     * Resolved on first getValue through the two provider classes below, so the view model comes
     * from the activity's store rather than this fragment's.
     */
    public final Lazy viewModel$delegate;
    /**
     * Null until onCreateOptionsMenu runs, which is why setEditMode checks it before changing item
     * visibility.
     */
    public Menu menu;
    /**
     * Read by the touch callback to allow or block both swipe and drag, and compared in
     * setEditMode to skip repeated calls.
     */
    public boolean editMode;
    public HighwayListAdapter adapter;
    /**
     * The same list the observer last received, reordered in place by onItemDropped before it is
     * saved.
     */
    public ArrayList<Highway> favorites;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Created once per fragment and registered only while edit mode is on.
     */
    public final BackPressCallback backPressCallback = new BackPressCallback();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_items, menu);
        // Kept so setEditMode can switch between the Edit and Done items later.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuEdit:
            setEditMode(true);
            break;
        case R.id.menuDone:
            setEditMode(false);
            break;
        }

        // Returns false for every item, including the two it handles.
        return false;
    }

    @Override
    public void onPause() {
        // Leaving the screen always exits edit mode first, which removes the back callback and
        // re-enables pager swiping.
        setEditMode(false);
        super.onPause();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would never run and menu would stay null.
        setHasOptionsMenu(true);
        // Needs the drawer_layout and toolbar views to exist in the host activity; the toggle is
        // later repurposed as a back arrow in edit mode.
        drawerToggle = new ActionBarDrawerToggle(requireActivity(),
            (DrawerLayout) requireActivity().findViewById(R.id.drawer_layout),
            (Toolbar) requireActivity().findViewById(R.id.toolbar),
            R.string.open_drawer,
            R.string.close_drawer);
        return inflater.inflate(R.layout.fragment_favorite_highways, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        // Swiping and dragging are both turned on only while editMode is true.
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(requireContext()) {
            @Override
            public boolean isLongPressDragEnabled() {
                return FavoriteHighwaysFragment.this.editMode;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return FavoriteHighwaysFragment.this.editMode;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final HighwayListAdapter.HighwayViewHolder holder = (HighwayListAdapter.HighwayViewHolder) viewHolder;
                // Reads the highway from the adapter's list at the swiped position before the view
                // model removes it.
                final Highway highway = FavoriteHighwaysFragment.this.adapter.highways.get(holder.getAdapterPosition());
                // Captured before removal so that undo can put the highway back at its old
                // position.
                final int favoriteIndex = highway.favoriteIndex;
                getViewModel(FavoriteHighwaysFragment.this).removeFavorite(highway);
                // The message is built from the removed highway's name.
                Snackbar snackbar = Snackbar.make(FavoriteHighwaysFragment.this._$_findCachedViewById(R.id.mainLayout), "Favorite removed: " + highway.name, 0);
                snackbar.setAction(R.string.msg_undo, new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Restore the removed favorite at its previous position
                        HighwayViewModel viewModel = getViewModel(FavoriteHighwaysFragment.this);
                        AsyncKt.doAsync(viewModel, null, new UpdateHighwayAction(viewModel, highway, favoriteIndex));
                    }
                });
                snackbar.show();
            }

            @Override
            public void onItemDropped(int oldPosition, int newPosition) {
                // Negative positions mean no valid drop, and then nothing is moved or saved.
                if (oldPosition >= 0 && newPosition >= 0) {
                    ArrayList<Highway> list = FavoriteHighwaysFragment.this.favorites;
                    Highway moved;
                    if (list != null) {
                        // Removing then inserting shifts the items in between: for [A, B, C, D]
                        // dragged from 0 to 2, removal gives [B, C, D] and insertion gives [B, C,
                        // A, D].
                        moved = list.remove(oldPosition);
                    } else {
                        moved = null;
                    }

                    if (moved != null) {
                        ArrayList<Highway> target = FavoriteHighwaysFragment.this.favorites;
                        if (target != null) {
                            target.add(newPosition, moved);
                        }
                    }

                    // Renumber the favorites to match their new order
                    ArrayList<Highway> reordered = FavoriteHighwaysFragment.this.favorites;
                    if (reordered != null) {
                        int size = reordered.size();
                        // After the example move this assigns B=0, C=1, A=2, D=3, so each stored
                        // index equals the list position.
                        for (int position = 0; position < size; ++position) {
                            FavoriteHighwaysFragment.this.favorites.get(position).favoriteIndex = position;
                        }
                    }

                    HighwayViewModel viewModel = getViewModel(FavoriteHighwaysFragment.this);
                    ArrayList<Highway> highways = FavoriteHighwaysFragment.this.favorites;
                    if (highways != null) {
                        // The whole renumbered list is saved off the main thread, not just the
                        // moved item.
                        AsyncKt.doAsync(viewModel, null, new SaveHighwaysAction(viewModel, highways));
                    }
                }
            }
        };
        // Attached before the adapter is set, and passed to the adapter too.
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView((RecyclerView) _$_findCachedViewById(R.id.highways_list));
        Context context = requireContext();
        this.adapter = new HighwayListAdapter(context, touchHelper);
        ((RecyclerView) this._$_findCachedViewById(R.id.highways_list)).setAdapter(this.adapter);
        ((RecyclerView) this._$_findCachedViewById(R.id.highways_list))
            .addItemDecoration(new DividerItemDecoration(this._$_findCachedViewById(R.id.highways_list).getContext(), 1));
        HighwayListAdapter listAdapter = this.adapter;
        // A long press on any item enters edit mode; the highway itself is ignored.
        listAdapter.longClickHandler = new Function1<Highway, Unit>() {
            @Override
            public Unit invoke(Highway it) {
                setEditMode(true);
                return Unit.INSTANCE;
            }
        };
        listAdapter.clickHandler = new Function1<Highway, Unit>() {
            @Override
            public Unit invoke(Highway it) {
                // The tapped highway is put into the Intent as the extra named "highway".
                FavoriteHighwaysFragment.this.startActivity(new Intent(FavoriteHighwaysFragment.this.getContext(), DetailsActivity.class)
                    .putExtra("highway", it));
                return Unit.INSTANCE;
            }
        };
        ((TextView) _$_findCachedViewById(R.id.no_favs_tv))
            .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View it) {
                // Opens the second item of the navigation drawer menu; any exception, such as a
                // missing view or menu item, is swallowed and the tap does nothing.
                try {
                    NavController controller = Navigation.findNavController(FavoriteHighwaysFragment.this.requireActivity(), R.id.nav_host_fragment);
                    View navView = FavoriteHighwaysFragment.this.requireActivity().findViewById(R.id.nav_view);
                    Menu navMenu = ((NavigationView) navView).getMenu();
                    MenuItem v = navMenu.getItem(1);
                    NavigationUI.onNavDestinationSelected(v, controller);
                } catch (Exception e) {
                }
            }
        });
        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume with
        // a new view.
        getViewModel(this).favorites.observe(this.getViewLifecycleOwner(), new Observer<List<Highway>>() {
            @Override
            public void onChanged(List<Highway> it) {
                FavoriteHighwaysFragment.this.adapter.setHighways(it);
                // Assumes the LiveData emits an ArrayList; any other List type would fail this
                // cast.
                FavoriteHighwaysFragment.this.favorites = (ArrayList<Highway>) it;
                int visibility = 0;
                TextView noFavsView;
                if (it.isEmpty()) {
                    // The blanks before and after "icon" leave room for the star image span.
                    SpannableStringBuilder text = new SpannableStringBuilder("Tap on the   icon  when viewing a Highway Condition to add to your favorites");
                    // Show the star icon in place of the blank at index 11
                    text.setSpan(new ImageSpan(FavoriteHighwaysFragment.this.requireContext(), R.drawable.btn_star_big_off), 11, 12, 18);
                    ((TextView) FavoriteHighwaysFragment.this._$_findCachedViewById(R.id.no_favs_tv)).setText(text, TextView.BufferType.SPANNABLE);
                    noFavsView = (TextView) FavoriteHighwaysFragment.this._$_findCachedViewById(R.id.no_favs_tv);
                } else {
                    noFavsView = (TextView) FavoriteHighwaysFragment.this._$_findCachedViewById(R.id.no_favs_tv);
                    // The hint view stays visible when the list is empty and is hidden otherwise.
                    visibility = 8;
                }
                noFavsView.setVisibility(visibility);
            }
        });
    }

    public static final HighwayViewModel getViewModel(FavoriteHighwaysFragment fragment) {
        // Reading the lazy delegate creates the view model on first access, which needs the
        // fragment to be attached to an activity.
        return (HighwayViewModel) fragment.viewModel$delegate.getValue();
    }

    /**
     * Synchronized and idempotent; menu clicks, long presses, the toolbar arrow, the back callback
     * and onPause all call it.
     */
    public final synchronized void setEditMode(boolean value) {
        if (value == this.editMode) {
            // Stops a second enable from registering the back callback again or replaying the
            // animation.
            return;
        }
        this.editMode = value;
        FragmentActivity fa = requireActivity();
        ViewPropertyAnimator animator;
        if (value) {
            ((ViewPager2) fa.findViewById(R.id.pager)).setUserInputEnabled(false);
            // Registered with the view lifecycle, so it is dropped automatically if the view goes
            // away while still in edit mode.
            fa.getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), this.backPressCallback);
            ((Toolbar) fa.findViewById(R.id.toolbar)).setTitle(this.getString(R.string.edit_items));
            HighwayListAdapter listAdapter = this.adapter;
            // The adapter is refreshed only when the reorder flag actually changes, so rows redraw
            // with or without their reorder controls.
            if (true != listAdapter.reorderEnabled) {
                listAdapter.reorderEnabled = true;
                listAdapter.notifyDataSetChanged();
            }

            ((DrawerLayout) fa.findViewById(R.id.drawer_layout)).setDrawerLockMode(1);
            // Replaces the drawer icon with a back arrow whose click exits edit mode instead of
            // opening the drawer.
            this.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            this.drawerToggle.setDrawerIndicatorEnabled(false);
            ActionBarDrawerToggle toggle = this.drawerToggle;
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    setEditMode(false);
                }
            });
            // Needed so the toolbar shows the new indicator right away.
            toggle.syncState();

            Menu currentMenu = this.menu;
            if (currentMenu != null) {
                MenuItem doneItem = currentMenu.findItem(R.id.menuDone);
                if (doneItem != null) {
                    doneItem.setVisible(true);
                }
            }

            currentMenu = this.menu;
            if (currentMenu != null) {
                MenuItem editItem = currentMenu.findItem(R.id.menuEdit);
                if (editItem != null) {
                    editItem.setVisible(false);
                }
            }

            ConstraintLayout helperLayout = (ConstraintLayout) this._$_findCachedViewById(R.id.helperLayout);
            // Starts fully transparent so it fades in while moving to the top, y = 0.
            helperLayout.setAlpha(0.0F);
            helperLayout.setVisibility(0);
            animator = helperLayout.animate().alpha(1.0F).y(0.0F);
        } else {
            ((ViewPager2) fa.findViewById(R.id.pager)).setUserInputEnabled(true);
            // Detaches the callback so back presses go to normal handling again.
            this.backPressCallback.remove();
            ((Toolbar) fa.findViewById(R.id.toolbar)).setTitle(this.getString(R.string.app_name));
            HighwayListAdapter listAdapter = this.adapter;
            if (listAdapter.reorderEnabled) {
                listAdapter.reorderEnabled = false;
                listAdapter.notifyDataSetChanged();
            }

            ((DrawerLayout) fa.findViewById(R.id.drawer_layout)).setDrawerLockMode(0);
            // Restores the drawer icon; the navigation click listener set on entry is left in
            // place.
            this.drawerToggle.setDrawerIndicatorEnabled(true);
            this.drawerToggle.syncState();

            Menu currentMenu = this.menu;
            if (currentMenu != null) {
                MenuItem doneItem = currentMenu.findItem(R.id.menuDone);
                if (doneItem != null) {
                    doneItem.setVisible(false);
                }
            }

            currentMenu = this.menu;
            if (currentMenu != null) {
                MenuItem editItem = currentMenu.findItem(R.id.menuEdit);
                if (editItem != null) {
                    editItem.setVisible(true);
                }
            }

            // Slide the helper bar up out of view while fading it
            ConstraintLayout helperLayout = (ConstraintLayout) this._$_findCachedViewById(R.id.helperLayout);
            // Moves the bar up by its own height, for example to y = -120 for a 120 pixel tall
            // bar, while fading it out; it is not set invisible.
            animator = helperLayout.animate().alpha(0.0F).y(0.0F - (float) helperLayout.getHeight());
        }

        // Both branches share the same 800 ms duration, and any earlier listener is cleared.
        animator.setDuration(800L).setListener(null);
    }

    @Override
    public void onDestroyView() {
        // Clearing the cache keeps views from the destroyed hierarchy from being returned after
        // the view is recreated.
        super.onDestroyView();
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns null whenever the fragment has no view, either before onCreateView or after the view
     * is destroyed, and caches each found view under its id.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            // A null result is also stored, but the next call looks it up again because a null
            // entry counts as a miss.
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    public FavoriteHighwaysFragment() {
        // The view model is created lazily through the activity's store and default factory, so
        // other users of the same activity store get the same instance.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(HighwayViewModel.class),
            new FavoriteHighwaysFragment.ActivityStoreProvider(this),
            new FavoriteHighwaysFragment.ActivityFactoryProvider(this));
    }

    public static final class ActivityStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Fragment fragment;

        @Override
        public ViewModelStore invoke() {
            // Throws if the fragment is not attached when the view model is first read.
            FragmentActivity activity = this.fragment.requireActivity();
            ViewModelStore store = activity.getViewModelStore();
            return store;
        }

        public ActivityStoreProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    public static final class ActivityFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        public final Fragment fragment;

        @Override
        public ViewModelProvider.Factory invoke() {
            FragmentActivity activity = this.fragment.requireActivity();
            // Uses the activity's default factory, so the view model is built the same way as one
            // requested directly by the activity.
            ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
            return factory;
        }

        public ActivityFactoryProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    public final class BackPressCallback extends OnBackPressedCallback {
        @Override
        public void handleOnBackPressed() {
            setEditMode(false);
        }

        public BackPressCallback() {
            // Starts enabled; the callback only takes effect while edit mode has it registered.
            super(true);
        }
    }
}
