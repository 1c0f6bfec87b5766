/*
 * Lets the user reorder the four main tabs by dragging them in a single-row grid, and restore the
 * default order. The order is kept in preferences under favorite_tabs_order as names joined by ",
 * ". onViewCreated splits that string into the tabs list, which TabsAdapter binds, giving each row
 * an icon chosen by its name. Since long-press dragging is off, drags start when
 * TabDragTouchListener calls startDrag on the shared ItemTouchHelper at touch down. The reset
 * button, after a confirmation dialog, refills tabs with the default order, refreshes the list and
 * saves that string.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldarix.calroadreport.R;

import app.ui.touch.TabReorderCallback;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link Fragment} subclass to reorder the favorite tabs.
 */
public final class FavoriteTabsFragment extends Fragment {

    /**
     * Id-to-view cache for the current view hierarchy, emptied in onDestroyView so views of an old
     * hierarchy are not reused.
     */
    public HashMap _$_findViewCache;

    /**
     * Returns null without caching while getView() is null. An id that is not found is stored as
     * null and simply looked up again on the next call.
     */
    public View findCachedViewById(final int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        final View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            final View root = this.getView();
            if (root != null) {
                final View findViewById = root.findViewById(i);
                this._$_findViewCache.put(Integer.valueOf(i), findViewById);
                return findViewById;
            }
            return null;
        }
        return view;
    }

    /**
     * Tab names in display order. The adapter reads this same list for its count and rows, and
     * reset changes its contents in place so the adapter keeps seeing it.
     */
    public ArrayList<String> tabs = new ArrayList<>();

    /**
     * Adapter over the enclosing fragment's tabs. It keeps the ItemTouchHelper so each row's touch
     * listener can start a drag on it.
     */
    public final class TabsAdapter extends RecyclerView.Adapter {

        public final LayoutInflater inflater;
        public final ItemTouchHelper itemTouchHelper;

        /**
         * Holds the title text, icon and row root of a favorite_tab row, found through the
         * platform ids text1 and icon.
         */
        public final class TabViewHolder extends RecyclerView.ViewHolder {

            public final ImageView iconView;
            public final View itemRoot;
            public final TextView titleView;

            public TabViewHolder(View itemView) {
                super(itemView);
                final View findViewById = itemView.findViewById(android.R.id.text1);
                this.titleView = (TextView) findViewById;
                final View findViewById2 = itemView.findViewById(android.R.id.icon);
                this.iconView = (ImageView) findViewById2;
                this.itemRoot = itemView;
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return tabs.size();
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            TabViewHolder tabViewHolder = (TabViewHolder) viewHolder;
            final String str = tabs.get(i);
            tabViewHolder.titleView.setText(str);
            // Only the four default tab names get an icon; any other name leaves the icon as the
            // layout or a previously bound row left it.
            switch (str) {
                case "Cameras":
                    tabViewHolder.iconView.setImageResource(R.drawable.ic_camera);
                    break;
                case "Others":
                    tabViewHolder.iconView.setImageResource(R.drawable.ic_other_items);
                    break;
                case "Highways":
                    tabViewHolder.iconView.setImageResource(R.drawable.ic_interstate);
                    break;
                case "Incidents":
                    tabViewHolder.iconView.setImageResource(R.drawable.ic_traffic);
                    break;
            }
            // A new listener replaces any earlier one on a recycled row, so it always refers to
            // the holder that is bound now.
            tabViewHolder.itemRoot.setOnTouchListener(new TabDragTouchListener(this, tabViewHolder));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final View inflate = inflater.inflate(R.layout.favorite_tab, viewGroup, false);
            return new TabViewHolder(inflate);
        }

        public TabsAdapter(Context context, ItemTouchHelper itemTouchHelper) {
            this.itemTouchHelper = itemTouchHelper;
            final LayoutInflater from = LayoutInflater.from(context);
            this.inflater = from;
        }
    }

    /**
     * The drag callback of the tab list. TabReorderCallback reads the fragment through it.
     */
    public static abstract class FavoriteTabsCallback extends TabReorderCallback {
        public final FavoriteTabsFragment fragment;

        public FavoriteTabsCallback(FavoriteTabsFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override  // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        final HashMap hashMap = this._$_findViewCache;
        if (null != hashMap) {
            hashMap.clear();
        }
    }

    @Override  // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_favorite_tabs_order, container, false);
    }

    @Override  // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        final Toolbar toolbar = view.getRootView().findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.favorite_tabs_order));
        }
        final Context context = requireContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Used when no order is stored; the reset action below writes the same default.
        String string = "Highways, Incidents, Cameras, Others";
        if (null != preferences) {
            String string2 = preferences.getString("favorite_tabs_order", string);
            if (null != string2) {
                string = string2;
            }
        }
        // Splitting on ", " with no limit turns "Highways, Incidents, Cameras, Others" into four
        // names. Even an empty stored string yields one element, so the list is never empty after
        // this.
        tabs.addAll(StringsKt.split(string, new String[]{", "}, false, 0));
        // Drags are driven from the row touch listener, not from a long press. Swipe is reported
        // as enabled, but onSwiped does nothing with it.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new FavoriteTabsCallback(this) {

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Swiped items are not handled
            }
        });
        itemTouchHelper.attachToRecyclerView((RecyclerView) findCachedViewById(R.id.favorite_tabs_list));
        Context context2 = requireContext();
        TabsAdapter adapter = new TabsAdapter(context2, itemTouchHelper);
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.favorite_tabs_list);
        recyclerView.setAdapter(adapter);
        RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.favorite_tabs_list);
        // The span count equals the number of tabs and orientation 1 is vertical, so all tabs sit
        // side by side in one row. The span count is at least 1 because the list is never empty at
        // this point.
        recyclerView2.setLayoutManager(new GridLayoutManager(requireContext(), this.tabs.size(), 1, false));
        ((Button) findCachedViewById(R.id.reset_btn)).setOnClickListener(new View.OnClickListener() {

            @Override  // android.view.View.OnClickListener
            public final void onClick(View view) {
                // The order changes only when the positive button is pressed; the negative button
                // just cancels the dialog.
                new AlertDialog.Builder(FavoriteTabsFragment.this.requireContext()).setTitle(R.string.title_confirm_delete).setMessage(R.string.msg_confirm_reset_default_tab_order).setIcon(R.drawable.ic_launcher).setPositiveButton(R.string.msg_reset, 
                    new DialogInterface.OnClickListener() {

                        @Override  // android.content.DialogInterface.OnClickListener
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // The list is cleared and refilled rather than replaced, because the
                            // adapter reads this same field.
                            FavoriteTabsFragment.this.tabs.clear();
                            FavoriteTabsFragment.this.tabs.addAll(StringsKt.split("Highways, Incidents, Cameras, Others", new String[]{", "}, false, 0));
                            final RecyclerView recyclerView = (RecyclerView) FavoriteTabsFragment.this.findCachedViewById(R.id.favorite_tabs_list);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                            final Context context = FavoriteTabsFragment.this.requireContext();
                            // ArrayList.toString gives "[Highways, Incidents, Cameras, Others]".
                            // Removing the brackets leaves the same ", "-joined form that
                            // onViewCreated splits.
                            String list = FavoriteTabsFragment.this.tabs.toString();
                            String s = StringsKt.replace(StringsKt.replace(list, "[", "", false), "]", "", false);
                            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            edit.putString("favorite_tabs_order", s);
                            edit.apply();
                        }
                    }).setNegativeButton(R.string.msg_cancel, DialogCancelListener.INSTANCE).show();
            }
        });
    }
}
