/*
 * Routes a click on an area row to one of two callbacks on the row's adapter, chosen by type. Type
 * 0 sends the row's area to onItemClickListener, and type 1 sends it to onFavoriteClickListener.
 * The adapter makes one instance of each for every row holder: one for the row view and one for
 * its star icon.
 */
package app.incidents;

import android.view.View;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AreaItemClickListener implements View.OnClickListener {
    public final int type;
    public final Object holder;

    @Override
    public final void onClick(View view) {
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                throw null;
            } else {
                IncidentAreaAdapter.AreaViewHolder areaViewHolder = (IncidentAreaAdapter.AreaViewHolder) this.holder;
                int position = areaViewHolder.getAdapterPosition();
                // A position outside the list is ignored, so get never runs with a stale index.
                // This includes the -1 a row reports while detached or before layout.
                if (position >= 0 && position < areaViewHolder.outerAdapter().areas.size()) {
                    Function1<? super Area, Unit> listener = areaViewHolder.outerAdapter().onFavoriteClickListener;
                    if (listener != null) {
                        listener.invoke(areaViewHolder.outerAdapter().areas.get(areaViewHolder.getAdapterPosition()));
                        return;
                    }
                    return;
                }
                return;
            }
        } else {
            IncidentAreaAdapter.AreaViewHolder areaViewHolder2 = (IncidentAreaAdapter.AreaViewHolder) this.holder;
            int position = areaViewHolder2.getAdapterPosition();
            // This branch mirrors the favorite branch above but reads onItemClickListener, and a
            // null listener makes the click a no-op.
            if (position >= 0 && position < areaViewHolder2.outerAdapter().areas.size()) {
                Function1<? super Area, Unit> listener = areaViewHolder2.outerAdapter().onItemClickListener;
                if (listener != null) {
                    listener.invoke(areaViewHolder2.outerAdapter().areas.get(areaViewHolder2.getAdapterPosition()));
                    return;
                }
                return;
            }
        }
    }

    public AreaItemClickListener(int type, Object obj) {
        this.type = type;
        this.holder = obj;
    }
}
