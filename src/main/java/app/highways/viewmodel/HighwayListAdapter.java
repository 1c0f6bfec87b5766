/*
 * RecyclerView adapter listing highways, each row with a name, a route-type logo, an optional
 * favorite star and a drag handle. Callers set the click, long-click and favorite handlers and the
 * reorder flag as public fields, and replace the list through setHighways, which redraws every
 * row. Each view holder wires its views to listeners that read the adapter's fields at event time,
 * so handlers set after rows exist still apply. A drag starts from the handle only while
 * reorderEnabled is true and an ItemTouchHelper was given.
 */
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
import app.net.AdsUtil;

import com.teldarix.calroadreport.R;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.List;

public final class HighwayListAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Only when this is set does binding show the star and choose its filled or empty image.
     */
    public Function1<? super Highway, Unit> favoriteClickListener;
    public Function1<? super Highway, Unit> clickHandler;
    public Function1<? super Highway, Unit> longClickHandler;
    public final LayoutInflater inflater;
    /**
     * Starts as an empty list; setHighways stores the given list itself, and rows read it by
     * position at bind and click time.
     */
    public List<Highway> highways;
    /**
     * May be null, in which case touching the handle never starts a drag.
     */
    public final ItemTouchHelper reorderCallback;
    /**
     * When true, handles are shown and row taps are ignored; handle visibility only changes when
     * rows are bound again.
     */
    public boolean reorderEnabled;

    public HighwayListAdapter(Context context, ItemTouchHelper reorderCallback) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.reorderCallback = reorderCallback;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "LayoutInflater.from(context)");
        this.inflater = layoutInflater;
        this.highways = java.util.Collections.emptyList();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final class HighwayViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView logoView;
        public final ImageView favoriteView;
        public final ImageView reorderView;

        public HighwayViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.name_tv);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.name_tv)");
            this.nameView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.logo_iv);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.logo_iv)");
            this.logoView = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.favorite_iv);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.favorite_iv)");
            this.favoriteView = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.reorder_iv);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.reorder_iv)");
            this.reorderView = (ImageView) findViewById4;
            // Row and star share one listener class, told apart by kind 0 and 1.
            view.setOnClickListener(new HighwayItemClickListener(0, this));
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View clickedView) {
                    HighwayViewHolder holder = HighwayViewHolder.this;
                    HighwayListAdapter adapter = holder.outerAdapter();
                    Function1<? super Highway, Unit> longClickListener = adapter.longClickHandler;
                    if (longClickListener != null) {
                        // The long press is always reported as consumed, even when no handler is
                        // set.
                        longClickListener.invoke(adapter.highways.get(holder.getAdapterPosition()));
                    }
                    return true;
                }
            });
            findViewById3.setOnClickListener(new HighwayItemClickListener(1, this));
            findViewById4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View touchedView, MotionEvent event) {
                    Intrinsics.checkNotNullExpressionValue(event, "motionEvent");
                    // Action 0 is ACTION_DOWN, so a drag starts as soon as the handle is touched;
                    // returning false leaves the event to other touch handling.
                    if (event.getAction() == 0) {
                        HighwayViewHolder holder = HighwayViewHolder.this;
                        HighwayListAdapter adapter = holder.outerAdapter();
                        if (adapter.reorderEnabled) {
                            ItemTouchHelper callback = adapter.reorderCallback;
                            if (callback != null) {
                                callback.startDrag(holder);
                            }
                        }
                    }
                    return false;
                }
            });
            Context context = HighwayListAdapter.this.context;
            Intrinsics.checkNotNullParameter(context, "context");
            // Row text size comes from the lists_font_size preference, an index into
            // font_size_value that defaults to 1. It is read once per holder, so a changed setting
            // only reaches newly created rows.
            int[] intArray = context.getResources().getIntArray(R.array.font_size_value);
            Context context2 = HighwayListAdapter.this.context;
            Intrinsics.checkNotNullParameter(context2, "context");
            Intrinsics.checkNotNullParameter("lists_font_size", "key");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context2);
            AdsUtil.setFontSize(this.nameView, intArray[preferences != null ? preferences.getInt("lists_font_size", 1) : 1]);
        }

        final HighwayListAdapter outerAdapter() {
            return HighwayListAdapter.this;
        }
    }

    @Override
    public int getItemCount() {
        return this.highways.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HighwayViewHolder highwayViewHolder = (HighwayViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(highwayViewHolder, "holder");
        Highway highway = this.highways.get(i);
        highwayViewHolder.nameView.setText(highway.name);
        // The logo is chosen by name prefix: "SR" gives the state route icon, "US" the highway
        // icon, anything else the interstate icon; e.g. "US 101" gets the highway icon.
        highwayViewHolder.logoView.setImageResource(highway.name.startsWith("SR") ? R.drawable.ic_state_route_ca : highway.name.startsWith("US") ? R.drawable.ic_highway : R.drawable.ic_interstate);
        if (this.favoriteClickListener != null) {
            highwayViewHolder.favoriteView.setVisibility(0);
            if (highway.isFavorite) {
                highwayViewHolder.favoriteView.setImageResource(R.drawable.btn_star_big_on);
            } else {
                highwayViewHolder.favoriteView.setImageResource(R.drawable.btn_star_big_off);
            }
        }
        // The handle is visible (0) while reordering, otherwise invisible (4) but still taking its
        // space.
        highwayViewHolder.reorderView.setVisibility(this.reorderEnabled ? 0 : 4);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View inflate = this.inflater.inflate(R.layout.highway_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "itemView");
        return new HighwayViewHolder(inflate);
    }

    public final void setHighways(List<Highway> list) {
        Intrinsics.checkNotNullParameter(list, "highways");
        this.highways = list;
        // Every row is rebound, with no per-item change events.
        notifyDataSetChanged();
    }
}
