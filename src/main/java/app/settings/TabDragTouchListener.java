/*
 * Starts a drag of a tab row through its adapter's ItemTouchHelper as soon as a finger touches it.
 * FavoriteTabsFragment relies on this because long-press dragging is off there.
 */
package app.settings;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * A {@link View.OnTouchListener} implementation for
 * when the user presses on the draggable item.
 */
public final class TabDragTouchListener implements View.OnTouchListener {

    public final FavoriteTabsFragment.TabsAdapter tabsAdapter;
    public final FavoriteTabsFragment.TabsAdapter.TabViewHolder tabViewHolder;

    public TabDragTouchListener(final FavoriteTabsFragment.TabsAdapter tabsAdapter, final FavoriteTabsFragment.TabsAdapter.TabViewHolder tabViewHolder) {
        this.tabsAdapter = tabsAdapter;
        this.tabViewHolder = tabViewHolder;
    }

    @Override  // android.view.View.OnTouchListener
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Action 0 is MotionEvent.ACTION_DOWN, so the drag begins at the first touch.
        if (0 == motionEvent.getAction()) {
            final ItemTouchHelper itemTouchHelper = tabsAdapter.itemTouchHelper;
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(this.tabViewHolder);
            }
        }
        // Returning false leaves the event unconsumed, so the view still receives it.
        return false;
    }
}
