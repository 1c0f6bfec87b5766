/*
 * Feeds a RecyclerView with area rows, each showing the name, an optional count in parentheses, a
 * favorite star and a drag handle for reordering. The owner replaces areas and counts, toggles
 * reorderMode and sets up to three callbacks; binding reads all of them, so changes need a notify
 * call to reach visible rows. Each holder wires row and star clicks through AreaItemClickListener
 * and long clicks through onItemLongClicked. A touch-down on the handle goes through
 * onReorderIconTouched, which hands the row to dragHelper.
 */
package app.incidents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.AdsUtil;
import app.incident.data.Area;

import com.teldarix.calroadreport.R;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class IncidentAreaAdapter extends RecyclerView.Adapter {
    /**
     * When non-null, the star is shown on each bound row, and clicks on it deliver that row's
     * area.
     */
    public Function1<? super Area, Unit> onFavoriteClickListener;
    public Function1<? super Area, Unit> onItemClickListener;
    public Function1<? super Area, Unit> onItemLongClickListener;
    public final Context context;
    /**
     * May be null, in which case touching the handle starts no drag.
     */
    public final ItemTouchHelper dragHelper;
    public final LayoutInflater inflater;
    public List<Area> areas = Collections.emptyList();
    /**
     * When true, the drag handle is visible and a touch on it starts a drag. It is read both on
     * bind and on touch.
     */
    public boolean reorderMode;
    /**
     * Maps an area name to its count text. Names missing from the map show no count.
     */
    public Map<String, String> counts = Collections.emptyMap();

    @Override
    public int getItemCount() {
        return areas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = inflater.inflate(R.layout.incident_area_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "itemView");
        return new AreaViewHolder(inflate);
    }

    public IncidentAreaAdapter(Context context2, ItemTouchHelper dragHelper) {
        Intrinsics.checkNotNullParameter(context2, "context");
        context = context2;
        this.dragHelper = dragHelper;
        LayoutInflater from = LayoutInflater.from(context2);
        Intrinsics.checkNotNullExpressionValue(from, "LayoutInflater.from(context)");
        inflater = from;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AreaViewHolder areaViewHolder = (AreaViewHolder) holder;
        Intrinsics.checkNotNullParameter(areaViewHolder, "holder");
        Area area = areas.get(position);
        areaViewHolder.nameText.setText(area.name);
        // Without a favorite listener, this bind leaves the star's visibility and image as they
        // were.
        if (onFavoriteClickListener != null) {
            areaViewHolder.favoriteIcon.setVisibility(0);
            if (area.isFavorite) {
                areaViewHolder.favoriteIcon.setImageResource(R.drawable.btn_star_big_on);
            } else {
                areaViewHolder.favoriteIcon.setImageResource(R.drawable.btn_star_big_off);
            }
        }
        // 4 is View.INVISIBLE, so the handle keeps its space in the layout while reorder mode is
        // off.
        areaViewHolder.reorderIcon.setVisibility(reorderMode ? 0 : 4);
        String str = "";
        String str2 = counts.get(area.name);
        if (str2 != null) {
            str = str2;
        }
        TextView textView = areaViewHolder.countText;
        boolean hasCount = true;
        // A missing or empty count leaves the text empty, while a count "3" becomes "(3)".
        if (str.length() <= 0) {
            hasCount = false;
        }
        if (hasCount) {
            str = '(' + str + ')';
        }
        textView.setText(str);
    }

    /**
     * Holds one row's views. Listeners are attached once here, and each reads the holder's current
     * adapter position when fired, so a recycled holder reports its new row.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public final class AreaViewHolder extends RecyclerView.ViewHolder {
        public final TextView countText;
        public final ImageView favoriteIcon;
        public final TextView nameText;
        public final ImageView reorderIcon;

        // Starts dragging the row when reordering is enabled
        private boolean onReorderIconTouched(AreaViewHolder areaViewHolder, View view, MotionEvent motionEvent) {
            IncidentAreaAdapter adapter = areaViewHolder.outerAdapter();
            if (adapter.reorderMode) {
                ItemTouchHelper dragHelper = adapter.dragHelper;
                if (dragHelper != null) {
                    dragHelper.startDrag(areaViewHolder);
                }
            }
            // Returns false so the touch is not consumed by this handler.
            return false;
        }

        // Always returns true, which consumes the long click so no normal click follows. This
        // holds even when the position is stale or no long-click listener is set; the area is
        // passed only for a position inside areas.
        private boolean onItemLongClicked(IncidentAreaAdapter incidentAreaAdapter, AreaViewHolder areaViewHolder, View view) {
            Function1<? super Area, Unit> listener;
            int position = areaViewHolder.getAdapterPosition();
            if (position >= 0 && position < incidentAreaAdapter.areas.size() && (listener = incidentAreaAdapter.onItemLongClickListener) != null) {
                listener.invoke(incidentAreaAdapter.areas.get(areaViewHolder.getAdapterPosition()));
            }
            return true;
        }

        public AreaViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.name_tv);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.name_tv)");
            TextView textView = (TextView) findViewById;
            nameText = textView;
            View findViewById2 = view.findViewById(R.id.favorite_iv);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.favorite_iv)");
            ImageView imageView = (ImageView) findViewById2;
            favoriteIcon = imageView;
            View findViewById3 = view.findViewById(R.id.count_tv);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.count_tv)");
            TextView textView2 = (TextView) findViewById3;
            countText = textView2;
            View findViewById4 = view.findViewById(R.id.reorder_iv);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.reorder_iv)");
            ImageView imageView2 = (ImageView) findViewById4;
            reorderIcon = imageView2;
            // Type 0 sends clicks on the whole row to onItemClickListener, and type 1 on the star
            // sends them to onFavoriteClickListener.
            view.setOnClickListener(new AreaItemClickListener(0, this));
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    return onItemLongClicked(IncidentAreaAdapter.this, AreaViewHolder.this, view);
                }
            });
            imageView.setOnClickListener(new AreaItemClickListener(1, this));
            imageView2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    Intrinsics.checkNotNullExpressionValue(motionEvent, "motionEvent");
                    // Only action 0, ACTION_DOWN, starts a drag, so dragging begins as soon as the
                    // handle is pressed.
                    if (motionEvent.getAction() == 0) {
                        return onReorderIconTouched(AreaViewHolder.this, view, motionEvent);
                    }
                    return false;
                }
            });
            // Text size comes from the "lists_font_size" preference, indexing the font size values
            Context itemContext = IncidentAreaAdapter.this.context;
            Intrinsics.checkNotNullParameter(itemContext, "context");
            int[] intArray = itemContext.getResources().getIntArray(R.array.font_size_value);
            Context prefsContext = IncidentAreaAdapter.this.context;
            String str = "lists_font_size";
            Intrinsics.checkNotNullParameter(prefsContext, "context");
            Intrinsics.checkNotNullParameter("lists_font_size", "key");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(prefsContext);
            if (preferences != null) {
                // Only the name and count texts are resized, using the stored index into
                // font_size_value with 1 as the default. The index must fall within the array's
                // bounds.
                int index = preferences.getInt(str, 1);
                AdsUtil.setFontSize(textView, intArray[index]);
                AdsUtil.setFontSize(textView2, intArray[index]);
                return;
            }
            AdsUtil.setFontSize(textView, intArray[1]);
            AdsUtil.setFontSize(textView2, intArray[1]);
        }

        // Gives listener objects outside this class, such as AreaItemClickListener, the adapter
        // that owns the holder.
        final IncidentAreaAdapter outerAdapter() {
            return IncidentAreaAdapter.this;
        }
    }
}
