/*
 * Reapplies the map activity's filter on each click by passing false and 1 to its static
 * applyFilter helper; the clicked view is not used.
 */
package app.map.dialog;

import android.view.View;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.teldarix.calroadreport.ui.map.MapActivity.FilterOwner;

public final class FilterClickListener implements View.OnClickListener {
    public final FilterOwner owner;

    public FilterClickListener(FilterOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MapActivity.applyFilter(owner.mapActivity, false, 1);
    }
}
