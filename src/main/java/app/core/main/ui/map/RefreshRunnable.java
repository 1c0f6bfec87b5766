package app.core.main.ui.map;

import android.view.View;

import com.teldarix.calroadreport.ui.map.MapActivity;

/**
 * The Retry action of the map's load-error snackbar: reloads the map items, forcing a refetch as
 * the Refresh menu item does.
 */
public final class RefreshRunnable implements View.OnClickListener {
    public final MapActivity.ClearTaskOwner owner;

    public RefreshRunnable(MapActivity.ClearTaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MapActivity.applyFilter(owner.mapActivity, true, 0);
    }
}
