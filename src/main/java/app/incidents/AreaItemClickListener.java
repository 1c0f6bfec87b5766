package app.incidents;

import android.view.View;

import app.incident.data.Area;

/**
 * Type 0 reports row clicks to onItemClickListener. Type 1 reports star clicks to
 * onFavoriteClickListener. No other type is handled, and holder must be an AreaViewHolder.
 */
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
                int position = areaViewHolder.e();
                // The position is read again and checked against the current list, so a click on
                // an unbound row or after the list shrank is dropped.
                if (position >= 0 && position < areaViewHolder.outerAdapter().areas.size()) {
                    g.j.a.l<? super Area, g.f_2> listener = areaViewHolder.outerAdapter().onFavoriteClickListener;
                    if (listener != null) {
                        listener.d(areaViewHolder.outerAdapter().areas.get(areaViewHolder.e()));
                        return;
                    }
                    return;
                }
                return;
            }
        } else {
            IncidentAreaAdapter.AreaViewHolder areaViewHolder2 = (IncidentAreaAdapter.AreaViewHolder) this.holder;
            int position = areaViewHolder2.e();
            if (position >= 0 && position < areaViewHolder2.outerAdapter().areas.size()) {
                g.j.a.l<? super Area, g.f_2> listener = areaViewHolder2.outerAdapter().onItemClickListener;
                if (listener != null) {
                    listener.d(areaViewHolder2.outerAdapter().areas.get(areaViewHolder2.e()));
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
