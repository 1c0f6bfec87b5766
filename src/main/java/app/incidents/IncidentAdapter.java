/*
 * Feeds a RecyclerView with incident rows, each showing the timestamp and name on two lines plus
 * the info text. The fragment swaps in a new incidents list and calls notifyDataSetChanged. It
 * also sets onItemClickListener, which each row's click forwards with the incident at that row.
 * Row text size is read from shared preferences once, when a holder is created, so a changed
 * setting reaches only holders created afterwards.
 */
package app.incidents;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.AdsUtil;
import app.incident.data.Incident;

import com.teldarix.calroadreport.R;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class IncidentAdapter extends RecyclerView.Adapter {
    /**
     * Null means row clicks do nothing. It is checked at click time, so it may be set after rows
     * already exist.
     */
    public Function1<? super Incident, Unit> onItemClickListener;
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Starts empty so the list reports zero rows before the first load. getItemCount and
     * onBindViewHolder read it directly, so replacing it must be followed by a notify call.
     */
    public List<Incident> incidents = Collections.emptyList();

    @Override
    public int getItemCount() {
        return incidents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's parameters are resolved against it.
        View inflate = inflater.inflate(R.layout.incident_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "itemView");
        return new IncidentViewHolder(inflate);
    }

    public IncidentAdapter(Context context2) {
        Intrinsics.checkNotNullParameter(context2, "context");
        context = context2;
        LayoutInflater from = LayoutInflater.from(context2);
        Intrinsics.checkNotNullExpressionValue(from, "LayoutInflater.from(context)");
        inflater = from;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IncidentViewHolder incidentViewHolder = (IncidentViewHolder) holder;
        Intrinsics.checkNotNullParameter(incidentViewHolder, "holder");
        Incident incident = incidents.get(position);
        // For example, a timestamp "10:05" and name "Crash" show as "10:05" on the first line with
        // "Crash" below it.
        String str = incident.timestamp + "\n" + incident.name;
        incidentViewHolder.nameText.setText(str);
        incidentViewHolder.infoText.setText(incident.info);
    }

    /**
     * Holds one row's two text views and wires its click. As an inner class it reaches the
     * adapter's listener, list and context.
     */
    public final class IncidentViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView infoText;

        public IncidentViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.name_tv);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.name_tv)");
            TextView textView = (TextView) findViewById;
            nameText = textView;
            View findViewById2 = view.findViewById(R.id.info_tv);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.info_tv)");
            TextView textView2 = (TextView) findViewById2;
            infoText = textView2;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    IncidentAdapter adapter = IncidentViewHolder.this.outerAdapter();
                    Function1<? super Incident, Unit> listener = adapter.onItemClickListener;
                    if (listener != null && IncidentViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The incident at the holder's current position is passed to the listener.
                        // Nothing happens when no listener is set.
                        // Nor while a replaced list has not been laid out, when the row has no position.
                        listener.invoke(adapter.incidents.get(IncidentViewHolder.this.getAdapterPosition()));
                    }
                }
            });
            // Text size comes from the "lists_font_size" preference, indexing the font size values
            Context itemContext = IncidentAdapter.this.context;
            Intrinsics.checkNotNullParameter(itemContext, "context");
            int[] intArray = itemContext.getResources().getIntArray(R.array.font_size_value);
            Context prefsContext = IncidentAdapter.this.context;
            String str = "lists_font_size";
            Intrinsics.checkNotNullParameter(prefsContext, "context");
            Intrinsics.checkNotNullParameter(str, "key");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(prefsContext);
            if (preferences != null) {
                // The stored value is an index into font_size_value, not a size. The default is 1
                // when unset, and the index must fall within the array's bounds.
                int index = preferences.getInt(str, 1);
                AdsUtil.setFontSize(textView, intArray[index]);
                AdsUtil.setFontSize(textView2, intArray[index]);
                return;
            }
            // When no preferences object is returned, index 1 is used for both texts.
            AdsUtil.setFontSize(textView, intArray[1]);
            AdsUtil.setFontSize(textView2, intArray[1]);
        }

        /**
         * Lets the click listener reach the adapter's current listener and list at click time.
         */
        final IncidentAdapter outerAdapter() {
            return IncidentAdapter.this;
        }
    }
}
