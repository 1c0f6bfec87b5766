/*
 * Binds a list of Alert records to RecyclerView rows, each showing a name, an info line, a type
 * logo, an on/off switch and a drag handle. The owner sets the public callbacks and flags and
 * replaces alerts. The row listeners are installed once per view holder, and when an event arrives
 * they read the adapter's current alerts at the holder's adapter position. reorderMode swaps the
 * switch for the handle and lets a touch on the handle start an ItemTouchHelper drag. Nothing here
 * calls a notify method, so a changed field shows only on rows bound after the change.
 */
package app.alert.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.AdsUtil;
import app.alert.data.Alert;

import com.teldarix.calroadreport.R;

import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.AlertViewHolder> {
    /**
     * Row callbacks set by the owner. Each may be null, in which case the event is ignored.
     */
    public Function1<? super Alert, Unit> onItemClick;
    public Function1<? super Alert, Unit> onItemLongClick;
    /**
     * Receives the alert and the switch's new checked state. It is not called for the change made
     * while a row is being bound.
     */
    public Function2<? super Alert, ? super Boolean, Unit> onSwitchToggled;
    /**
     * May be null, and then touching the handle starts no drag.
     */
    public final ItemTouchHelper onReorder;
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Read both when a row is bound, to choose between switch and handle, and when the handle is
     * touched, to allow a drag.
     */
    public boolean reorderMode;
    public boolean switchesEnabled;
    /**
     * Starts as an empty list and is replaced as a whole. The listeners index into it by adapter
     * position, so it must hold the same items, in the same order, that RecyclerView was last told
     * about.
     */
    public List<Alert> alerts;

    /**
     * Suppresses the lint warning for a touch listener that never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final class AlertViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView infoView;
        public final ImageView logoView;
        public final SwitchCompat enabledSwitch;
        public final ImageView reorderHandle;
        /** True while onBindViewHolder sets the switch, whose change is then no user's toggle. */
        public boolean binding;

        /**
         * Finds the row's views, attaches listeners that live as long as the holder, and applies
         * the list font size. The size is read only here, so after a change to lists_font_size,
         * existing holders keep their old size until they are recreated.
         */
        public AlertViewHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.name_tv);
            this.titleView = title;
            TextView info = itemView.findViewById(R.id.info_tv);
            this.infoView = info;
            ImageView typeLogo = itemView.findViewById(R.id.logo_iv);
            this.logoView = typeLogo;
            SwitchCompat enableSwitch = itemView.findViewById(R.id.enabled_sw);
            this.enabledSwitch = enableSwitch;
            ImageView reorder = itemView.findViewById(R.id.reorder_iv);
            this.reorderHandle = reorder;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AlertListAdapter adapter = AlertViewHolder.this.outerAdapter();
                    Function1 listener = adapter.onItemClick;
                    if (listener != null) {
                        // The alert is looked up at click time, so it matches the row's current
                        // position rather than the position it had when it was bound.
                        listener.invoke(adapter.alerts.get(AlertViewHolder.this.getAdapterPosition()));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    AlertListAdapter adapter = AlertViewHolder.this.outerAdapter();
                    Function1 listener = adapter.onItemLongClick;
                    if (listener != null) {
                        listener.invoke(adapter.alerts.get(AlertViewHolder.this.getAdapterPosition()));
                    }
                    // Returning true consumes the long press, even with no listener set, so the
                    // ordinary click does not fire as well.
                    return true;
                }
            });

            ((SwitchCompat) itemView.findViewById(R.id.enabled_sw)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                    AlertListAdapter adapter = AlertViewHolder.this.outerAdapter();
                    Function2 listener = adapter.onSwitchToggled;
                    // onBindViewHolder sets the switch with binding true, which suppresses this
                    // call so that restoring a row's state is not reported as a user toggle.
                    if (listener != null && !AlertViewHolder.this.binding) {
                        listener.invoke(adapter.alerts.get(AlertViewHolder.this.getAdapterPosition()), state);
                    }
                }
            });

            reorderHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // 0 is MotionEvent.ACTION_DOWN, so a drag starts the moment the finger touches
                    // the handle, without a long press.
                    if (motionEvent.getAction() == 0) {
                        AlertListAdapter adapter = AlertViewHolder.this.outerAdapter();
                        if (adapter.reorderMode) {
                            ItemTouchHelper reorderHelper = adapter.onReorder;
                            if (reorderHelper != null) {
                                reorderHelper.startDrag(AlertViewHolder.this);
                            }
                        }
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });
            // Apply the list font size chosen in the settings
            Context context = AlertListAdapter.this.context;
            // The stored preference is an index into font_size_value, defaulting to 1 when unset,
            // and it must lie within that array's bounds.
            int[] intArray = context.getResources().getIntArray(R.array.font_size_value);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int index = preferences != null ? preferences.getInt("lists_font_size", 1) : 1;
            AdsUtil.applyFontSize(this.titleView, intArray[index]);
            AdsUtil.applyFontSize(this.infoView, intArray[index]);
        }

        /**
         * Gives the anonymous listeners access to the enclosing adapter.
         */
        final AlertListAdapter outerAdapter() {
            return AlertListAdapter.this;
        }
    }

    /**
     * alerts starts empty, so getItemCount returns 0 until the owner assigns a list.
     */
    public AlertListAdapter(Context context, ItemTouchHelper onRecyclerViewReorder) {
        this.context = context;
        this.onReorder = onRecyclerViewReorder;
        LayoutInflater from = LayoutInflater.from(context);
        this.inflater = from;
        this.alerts = CollectionsKt.emptyList();
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View itemView = this.inflater.inflate(R.layout.alert_item, viewGroup, false);
        return new AlertViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        Alert alert = this.alerts.get(position);
        holder.titleView.setText(alert.name);
        String type = alert.type;
        // Only type "highway" gets a prefix. For example, item "I-5" with keywords "snow" gives
        // "Highway: I-5" and then, on a new line, "Keywords: snow".
        String info = type.hashCode() == 915501581 && type.equals("highway") ? "Highway: " + alert.item : alert.item;
        if (alert.keywords.length() > 0) {
            info = info + "\nKeywords: " + alert.keywords;
        }
        holder.infoView.setText(info);
        int hashCode = type.hashCode();
        // "highway" maps to ic_interstate, "incident_area" to ic_traffic, and any other type to
        // ic_alerts.
        holder.logoView.setImageResource((hashCode == 915501581 && type.equals("highway")) ? R.drawable.ic_interstate : (hashCode == 1434286042 && type.equals("incident_area")) ? R.drawable.ic_traffic : R.drawable.ic_alerts);
        // binding is set around setChecked so that the switch listener ignores this programmatic
        // change.
        holder.binding = true;
        // Any nonzero state shows as on.
        holder.enabledSwitch.setChecked(alert.state != 0);
        holder.binding = false;
        holder.enabledSwitch.setEnabled(this.switchesEnabled);
        // 4 is View.INVISIBLE and 0 is VISIBLE. Exactly one of switch and handle is visible, and
        // the hidden one keeps its space so the row layout does not shift.
        holder.enabledSwitch.setVisibility(this.reorderMode ? 4 : 0);
        holder.reorderHandle.setVisibility(this.reorderMode ? 0 : 4);
    }

    @Override
    public int getItemCount() {
        return this.alerts.size();
    }
}
