package app.incidents;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.AdsUtil;
import app.incident.data.Incident;

import com.teldarix.calroadreport.R;

import java.util.List;

/**
 * Lists the incidents of one area. It starts empty and the fragment replaces the list whole on
 * each successful load.
 */
public final class IncidentAdapter extends RecyclerView.e_2 {
    public g.j.a.l<? super Incident, g.f_2> onItemClickListener;
    public final Context context;
    public final LayoutInflater inflater;
    public List<Incident> incidents = g.g.d_2.e;

    @Override
    public int c() {
        return incidents.size();
    }

    @Override
    public RecyclerView.b0 h(ViewGroup viewGroup, int viewType) {
        g.j.b.f_2.e(viewGroup, "parent");
        View inflate = inflater.inflate(R.layout.incident_item, viewGroup, false);
        g.j.b.f_2.d(inflate, "itemView");
        return new IncidentViewHolder(inflate);
    }

    public IncidentAdapter(Context context2) {
        g.j.b.f_2.e(context2, "context");
        context = context2;
        LayoutInflater from = LayoutInflater.from(context2);
        g.j.b.f_2.d(from, "LayoutInflater.from(context)");
        inflater = from;
    }

    @Override
    public void g(RecyclerView.b0 b0Var, int position) {
        IncidentViewHolder incidentViewHolder = (IncidentViewHolder) b0Var;
        g.j.b.f_2.e(incidentViewHolder, "holder");
        Incident incident = incidents.get(position);
        // The timestamp goes on the first line and the name on the second, both in one TextView.
        String str = incident.timestamp + "\n" + incident.name;
        incidentViewHolder.nameText.setText(str);
        incidentViewHolder.infoText.setText(incident.info);
    }

    public final class IncidentViewHolder extends RecyclerView.b0 {
        public final TextView nameText;
        public final TextView infoText;

        public IncidentViewHolder(View view) {
            super(view);
            g.j.b.f_2.e(view, "itemView");
            View findViewById = view.findViewById(R.id.name_tv);
            g.j.b.f_2.d(findViewById, "itemView.findViewById(R.id.name_tv)");
            TextView textView = (TextView) findViewById;
            nameText = textView;
            View findViewById2 = view.findViewById(R.id.info_tv);
            g.j.b.f_2.d(findViewById2, "itemView.findViewById(R.id.info_tv)");
            TextView textView2 = (TextView) findViewById2;
            infoText = textView2;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    IncidentAdapter adapter = IncidentViewHolder.this.outerAdapter();
                    g.j.a.l<? super Incident, g.f_2> listener = adapter.onItemClickListener;
                    if (listener != null) {
                        // The incident at the holder's current position is passed to the listener.
                        // Nothing happens when no listener is set.
                        listener.d(adapter.incidents.get(IncidentViewHolder.this.e()));
                    }
                }
            });
            // Text size comes from the "lists_font_size" preference, indexing the font size values
            Context itemContext = IncidentAdapter.this.context;
            g.j.b.f_2.e(itemContext, "context");
            int[] intArray = itemContext.getResources().getIntArray(R.array.font_size_value);
            Context prefsContext = IncidentAdapter.this.context;
            String str = "lists_font_size";
            g.j.b.f_2.e(prefsContext, "context");
            g.j.b.f_2.e(str, "key");
            SharedPreferences preferences = f.u.j.a(prefsContext);
            if (preferences != null) {
                // Index 1 is used when the preference has never been set, and also when no
                // preferences are available.
                int index = preferences.getInt(str, 1);
                AdsUtil.setFontSize(textView, intArray[index]);
                AdsUtil.setFontSize(textView2, intArray[index]);
                return;
            }
            AdsUtil.setFontSize(textView, intArray[1]);
            AdsUtil.setFontSize(textView2, intArray[1]);
        }

        final IncidentAdapter outerAdapter() {
            return IncidentAdapter.this;
        }
    }
}
