package app.highways.viewmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.highway.db.Highway;
import app.util.FontUtils;

import com.teldarix.calroadreport.R;

import f.u.j;
import f.v.b.o;

import g.j.a.l;
import g.j.b.f_2;

import java.util.List;

/**
 * Adapter for highway rows. The click, long-click and favorite listeners are optional; a null
 * listener makes its gesture do nothing. The whole list is swapped through setHighways.
 */
public final class HighwayListAdapter extends RecyclerView.e_2 {
    public final Context context;
    public l<? super Highway, g.f_2> favoriteClickListener;
    public l<? super Highway, g.f_2> itemClickListener;
    public l<? super Highway, g.f_2> itemLongClickListener;
    public final LayoutInflater inflater;
    public List<Highway> highways;
    public final o reorderCallback;
    public boolean reorderEnabled;

    public HighwayListAdapter(Context context, o reorderCallback) {
        super();
        f_2.e(context, "context");
        this.context = context;
        this.reorderCallback = reorderCallback;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        f_2.d(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.highways = g.g.d_2.e;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final class HighwayViewHolder extends RecyclerView.b0 {
        public final TextView nameView;
        public final ImageView logoView;
        public final ImageView favoriteView;
        public final ImageView reorderView;

        public HighwayViewHolder(View view) {
            super(view);
            f_2.e(view, "itemView");
            View findViewById = view.findViewById(R.id.name_tv);
            f_2.d(findViewById, "itemView.findViewById(R.id.name_tv)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.logo_iv);
            f_2.d(findViewById2, "itemView.findViewById(R.id.logo_iv)");
            this.logoView = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.favorite_iv);
            f_2.d(findViewById3, "itemView.findViewById(R.id.favorite_iv)");
            this.favoriteView = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.reorder_iv);
            f_2.d(findViewById4, "itemView.findViewById(R.id.reorder_iv)");
            this.reorderView = (ImageView) findViewById4;
            view.setOnClickListener(new HighwayItemClickListener(0, this));
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View clickedView) {
                    HighwayViewHolder holder = HighwayViewHolder.this;
                    HighwayListAdapter adapter = holder.outerAdapter();
                    l<? super Highway, g.f_2> longClickListener = adapter.itemLongClickListener;
                    if (longClickListener != null) {
                        longClickListener.d(adapter.highways.get(holder.e()));
                    }
                    // The long click is always consumed, even when no listener is set.
                    return true;
                }
            });
            findViewById3.setOnClickListener(new HighwayItemClickListener(1, this));
            findViewById4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    f_2.d(event, "motionEvent");
                    // Action 0 is ACTION_DOWN. A drag starts only while reordering is enabled and
                    // a callback was given. Returning false lets the touch continue to other
                    // handlers.
                    if (event.getAction() == 0) {
                        HighwayViewHolder holder = HighwayViewHolder.this;
                        HighwayListAdapter adapter = holder.outerAdapter();
                        if (adapter.reorderEnabled) {
                            o callback = adapter.reorderCallback;
                            if (callback != null) {
                                callback.t(holder);
                            }
                        }
                    }
                    return false;
                }
            });
            // The font size is read once, when the holder is created. A preference change
            // therefore reaches only holders created afterwards.
            Context context = HighwayListAdapter.this.context;
            f_2.e(context, "context");
            int[] intArray = context.getResources().getIntArray(R.array.font_size_value);
            Context context2 = HighwayListAdapter.this.context;
            f_2.e(context2, "context");
            f_2.e("lists_font_size", "key");
            SharedPreferences preferences = j.a(context2);
            // The stored index defaults to 1 and must lie inside font_size_value, or the lookup
            // throws.
            FontUtils.setFontSize(this.nameView, intArray[preferences != null ? preferences.getInt("lists_font_size", 1) : 1]);
        }

        final HighwayListAdapter outerAdapter() {
            return HighwayListAdapter.this;
        }
    }

    @Override
    public int c() {
        return this.highways.size();
    }

    @Override
    public void g(RecyclerView.b0 viewHolder, int i) {
        HighwayViewHolder highwayViewHolder = (HighwayViewHolder) viewHolder;
        f_2.e(highwayViewHolder, "holder");
        Highway highway = this.highways.get(i);
        highwayViewHolder.nameView.setText(highway.name);
        // The logo is picked from the name, checked in order: an SR match gives the state route
        // icon, a US match gives the highway icon, and anything else gives the interstate icon.
        highwayViewHolder.logoView.setImageResource(c.c.e.a.a.B(highway.name, "SR", false, 2) ? R.drawable.ic_state_route_ca : c.c.e.a.a.B(highway.name, "US", false, 2) ? R.drawable.ic_highway : R.drawable.ic_interstate);
        // The star is shown only when a favorite listener exists. Its visibility is never reset
        // here, so without a listener it stays as the layout defines it.
        if (this.favoriteClickListener != null) {
            highwayViewHolder.favoriteView.setVisibility(0);
            if (highway.isFavorite) {
                highwayViewHolder.favoriteView.setImageResource(R.drawable.btn_star_big_on);
            } else {
                highwayViewHolder.favoriteView.setImageResource(R.drawable.btn_star_big_off);
            }
        }
        // The reorder handle is invisible (4) rather than gone, so row layout does not shift when
        // reordering is toggled.
        highwayViewHolder.reorderView.setVisibility(this.reorderEnabled ? 0 : 4);
    }

    @Override
    public RecyclerView.b0 h(ViewGroup viewGroup, int i) {
        f_2.e(viewGroup, "parent");
        View inflate = this.inflater.inflate(R.layout.highway_item, viewGroup, false);
        f_2.d(inflate, "itemView");
        return new HighwayViewHolder(inflate);
    }

    public final void setHighways(List<Highway> list) {
        f_2.e(list, "highways");
        // The list is stored as given, without copying.
        this.highways = list;
        a_4.b();
    }
}
