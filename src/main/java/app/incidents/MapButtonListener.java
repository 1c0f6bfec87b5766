/*
 * Opens MapActivity for one MapItem when clicked, passing the item as the "mapItem" extra. The
 * details fragment supplies the context and starts the activity.
 */
package app.incidents;

import android.content.Intent;
import android.view.View;

import app.map.repo.MapItem;

import com.teldarix.calroadreport.ui.map.MapActivity;

public final class MapButtonListener implements View.OnClickListener {
    public final IncidentDetailsFragment fragment;
    public final MapItem mapItem;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.fragment.requireContext(), MapActivity.class);
        intent.putExtra("mapItem", this.mapItem);
        this.fragment.startActivity(intent);
    }

    public MapButtonListener(IncidentDetailsFragment incidentDetailsFragment, MapItem mapItem2) {
        this.fragment = incidentDetailsFragment;
        this.mapItem = mapItem2;
    }
}
