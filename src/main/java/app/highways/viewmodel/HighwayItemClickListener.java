/*
 * Click listener for a highway list row, with the kind code set at construction choosing the
 * action. Kind 0 is the row itself: it passes the row's highway to the adapter's click handler,
 * but only while reordering is off. Kind 1 is the star icon and passes the highway to the favorite
 * handler. A null handler makes the click do nothing, and any other kind throws. Clicks on a row
 * that has no adapter position are dropped first.
 */
package app.highways.viewmodel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.highway.db.Highway;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class HighwayItemClickListener implements View.OnClickListener {
    public final Object holder;
    public final int kind;

    public HighwayItemClickListener(int i, Object obj) {
        this.kind = i;
        this.holder = obj;
    }

    @Override
    public final void onClick(View view) {
        // A row of a replaced list has no position until the list is laid out again.
        if (((RecyclerView.ViewHolder) this.holder).getAdapterPosition() == RecyclerView.NO_POSITION) { return; }
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                // Kind 1 is the star icon listener installed by the view holder.
                HighwayListAdapter.HighwayViewHolder highwayViewHolder = (HighwayListAdapter.HighwayViewHolder) this.holder;
                HighwayListAdapter outerAdapter = highwayViewHolder.outerAdapter();
                Function1<? super Highway, Unit> favoriteClickListener = outerAdapter.favoriteClickListener;
                if (favoriteClickListener != null) {
                    // The highway is read at the holder's current adapter position, so it matches
                    // the row as it is now, even after a move since binding.
                    favoriteClickListener.invoke(outerAdapter.highways.get(highwayViewHolder.getAdapterPosition()));
                }
            } else {
                throw null;
            }
        } else {
            HighwayListAdapter.HighwayViewHolder highwayViewHolder2 = (HighwayListAdapter.HighwayViewHolder) this.holder;
            HighwayListAdapter outerAdapter2 = highwayViewHolder2.outerAdapter();
            // While reordering is enabled, taps on a row are ignored.
            if (!outerAdapter2.reorderEnabled) {
                Function1<? super Highway, Unit> itemClickListener = outerAdapter2.clickHandler;
                if (itemClickListener != null) {
                    itemClickListener.invoke(outerAdapter2.highways.get(highwayViewHolder2.getAdapterPosition()));
                }
            }
        }
    }
}
