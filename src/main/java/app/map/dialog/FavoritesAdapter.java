/*
 * The holder's listeners read the adapter's fields (items, editMode and the callbacks) when an
 * event fires, not when the row is bound. Because of this, setItems and setEditMode take effect on
 * existing rows; the notify calls are needed only to redraw names, icons and handle visibility.
 * Drags are started by hand through the shared ItemTouchHelper, and the helper's own callback does
 * the moving.
 */
package app.map.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.map.repo.MapItem;
import app.net.AdsUtil;

import com.teldarix.calroadreport.R;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Rows of favorite map items: name, type icon and, in edit mode, a reorder handle that starts a
 * drag. Row taps are ignored in edit mode; long presses are always consumed.
 */
public final class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {
    public final Context context;
    public final ItemTouchHelper touchHelper;
    public final LayoutInflater inflater;
    /**
     * Starts as an empty immutable list, so the adapter shows no rows until setItems is called.
     */
    public List<MapItem> items = Collections.emptyList();
    public boolean editMode;
    public Function1<? super MapItem, Unit> onItemClick;
    public Function1<? super MapItem, Unit> onItemLongClick;

    public FavoritesAdapter(Context context, ItemTouchHelper touchHelper) {
        this.context = context;
        this.touchHelper = touchHelper;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * An inner class, so its listeners see the adapter's current items, editMode and callbacks.
     */
    public final class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView logoView;
        public final ImageView reorderView;

        @SuppressLint("ClickableViewAccessibility")
        public FavoriteViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name_tv);
            logoView = view.findViewById(R.id.logo_iv);
            reorderView = view.findViewById(R.id.reorder_iv);
            view.setOnClickListener(v -> {
                if (!editMode && onItemClick != null) {
                    // The position is looked up at tap time, so it follows rows that have moved
                    // since they were bound.
                    onItemClick.invoke(items.get(getAdapterPosition()));
                }
            });
            view.setOnLongClickListener(v -> {
                if (onItemLongClick != null) {
                    onItemLongClick.invoke(items.get(getAdapterPosition()));
                }
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            });
            reorderView.setOnTouchListener((v, event) -> {
                // A drag starts as soon as a finger touches the handle, with no long press, and
                // only in edit mode.
                if (event.getAction() == MotionEvent.ACTION_DOWN && editMode && touchHelper != null) {
                    touchHelper.startDrag(this);
                }
                // Returning false leaves the touch event unconsumed for the rest of the view's
                // handling.
                return false;
            });
            // Same text size rule as the highway rows: an offset from font_size_value chosen by
            // the lists_font_size index.
            int[] sizes = context.getResources().getIntArray(R.array.font_size_value);
            // The size is read once, when the holder is created, so a later change to the
            // preference reaches only newly created holders.
            AdsUtil.setFontSize(nameView, sizes[PreferenceManager.getDefaultSharedPreferences(context).getInt("lists_font_size", 1)]);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriteViewHolder(inflater.inflate(R.layout.favorite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        MapItem item = items.get(position);
        holder.nameView.setText(item.name);
        holder.logoView.setImageResource(iconFor(item.type));
        // INVISIBLE rather than GONE keeps the handle's space, so the row layout does not shift
        // when edit mode changes.
        holder.reorderView.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
    }

    /** The map's marker icon for an item type. */
    static int iconFor(String type) {
        // Switching on a string needs a non-null type; a null type throws NullPointerException.
        // Any type not listed, for example "ca_cam", falls through to the traffic camera icon.
        switch (type) {
            case "travel_cam":
                return R.drawable.ic_travel_cam;
            case "cms_other":
            case "nms_other":
                return R.drawable.ic_cms;
            case "ra_other":
                return R.drawable.ic_rest_area;
            case "chain_control":
                return R.drawable.ic_chain_control;
            case "road_closure":
                return R.drawable.ic_road_closed;
            case "highway_info":
                return R.drawable.ic_highway_info;
            default:
                return R.drawable.ic_traffic_cam;
        }
    }

    /** The favorites tab's list. */
    public void setItems(List<MapItem> items) {
        // The list is kept by reference, so changes made to it later appear only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    /** The font size preview's list. */
    public void setCameras(List<MapItem> cameras) {
        setItems(cameras);
    }

    public void setEditMode(boolean editMode) {
        // Rebinds only on an actual change, so repeated calls with the same value cost nothing.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }
}
