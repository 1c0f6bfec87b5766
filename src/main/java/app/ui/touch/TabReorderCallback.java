package app.ui.touch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.FavoriteTabsFragment;

import f.u.j;
import f.v.b.o;

import java.util.ArrayList;

/**
 * Drag-only callback that remembers where a drag started and ended, then moves the tab in
 * favoriteTabs and saves the new order once the item is released.
 */
public abstract class TabReorderCallback extends o.g_2 {
    public int fromPosition = -1;
    public int toPosition = -1;
    public boolean isDragging;

    public TabReorderCallback() {
        // Drag along START | END, no swipe
        super(48, 0);
    }

    @Override
    public boolean j(RecyclerView recyclerView, RecyclerView.b0 viewHolder, RecyclerView.b0 target) {
        int from = viewHolder.e();
        int to = target.e();
        // Only the first move of a gesture sets fromPosition, so moves 2→3 then 3→4 leave from = 2
        // and to = 4.
        if (fromPosition == -1) {
            fromPosition = from;
        }
        toPosition = to;
        RecyclerView.e_2 adapter = recyclerView.getAdapter();
        if (adapter != null) {
            // The adapter is told about each step so the row animates; the backing list changes
            // only once, in a().
            adapter.a_4.c(from, to);
        }
        return true;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        super.a(recyclerView, viewHolder);
        if (isDragging) {
            int from = this.fromPosition;
            int to = this.toPosition;
            // The cast requires every subclass to be FavoriteTabsCallback, or a() throws once a
            // drag has been seen.
            FavoriteTabsFragment.FavoriteTabsCallback callback = (FavoriteTabsFragment.FavoriteTabsCallback) this;
            if (from >= 0 && to >= 0) {
                ArrayList tabs = callback.this$0.favoriteTabs;
                // Removing first and then inserting at the target index gives the final order: [A,
                // B, C] with from 0 and to 2 becomes [B, C, A].
                tabs.add(to, tabs.remove(from));

                // Persist the new order as a comma separated list without brackets
                Context context = callback.this$0.v0();
                // Strips both brackets from the list text, so "[1, 2, 3]" is stored as "1, 2, 3",
                // keeping the comma-space separators.
                String order = c.c.e.a.a.z(c.c.e.a.a.z(tabs.toString(), "[", "", false, 4), "]", "", false, 4);
                SharedPreferences.Editor editor = j.a(context).edit();
                editor.putString("favorite_tabs_order", order);
                editor.apply();
            }
        }
        // Reset after every release, with or without a drag, so the next gesture starts from -1.
        fromPosition = -1;
        toPosition = -1;
    }

    @Override
    public void i(Canvas canvas, RecyclerView recyclerView, RecyclerView.b0 viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        // 2: drag, 1: swipe
        if (actionState == 2) {
            // isDragging is never cleared in a(); only a swipe-state draw sets it back to false.
            isDragging = true;
        } else if (actionState == 1) {
            isDragging = false;
        }
        super.i(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
