package app.ui.touch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.FavoriteTabsFragment;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.text.StringsKt;

import java.util.ArrayList;

/**
 * Drag-only callback that remembers where a drag started and ended, then moves the tab in
 * favoriteTabs and saves the new order once the item is released.
 */
public abstract class TabReorderCallback extends ItemTouchHelper.SimpleCallback {
    public int fromPosition = -1;
    public int toPosition = -1;
    public boolean isDragging;

    public TabReorderCallback() {
        // Drag along START | END, no swipe
        super(48, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first move of a gesture sets fromPosition, so moves 2→3 then 3→4 leave from = 2
        // and to = 4.
        if (fromPosition == -1) {
            fromPosition = from;
        }
        toPosition = to;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            // The adapter is told about each step so the row animates; the backing list changes
            // only once, in clearView().
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (isDragging) {
            int from = this.fromPosition;
            int to = this.toPosition;
            // The cast requires every subclass to be FavoriteTabsCallback, or clearView() throws once a
            // drag has been seen.
            FavoriteTabsFragment.FavoriteTabsCallback callback = (FavoriteTabsFragment.FavoriteTabsCallback) this;
            if (from >= 0 && to >= 0) {
                ArrayList tabs = callback.fragment.tabs;
                // Removing first and then inserting at the target index gives the final order: [A,
                // B, C] with from 0 and to 2 becomes [B, C, A].
                tabs.add(to, tabs.remove(from));

                // Persist the new order as a comma separated list without brackets
                Context context = callback.fragment.requireContext();
                // Strips both brackets from the list text, so "[1, 2, 3]" is stored as "1, 2, 3",
                // keeping the comma-space separators.
                String order = StringsKt.replace(StringsKt.replace(tabs.toString(), "[", "", false), "]", "", false);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("favorite_tabs_order", order);
                editor.apply();
            }
        }
        // Reset after every release, with or without a drag, so the next gesture starts from -1.
        fromPosition = -1;
        toPosition = -1;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        // 2: drag, 1: swipe
        if (actionState == 2) {
            // isDragging is never cleared in clearView(); only a swipe-state draw sets it back to false.
            isDragging = true;
        } else if (actionState == 1) {
            isDragging = false;
        }
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
