/*
 * Swaps the map's cluster items for a new list and reclusters, all through the activity's cluster
 * manager.
 */
package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.teldarix.calroadreport.ui.map.MapActivity.ClearTaskOwner;

import java.util.List;

public final class ClearAndSaveRunnable implements Runnable {
    public final ClearTaskOwner owner;
    public final List items;

    @Override
    public final void run() {
        // Clearing first means items that were already present are not added a second time
        // alongside the new list.
        MapActivity.getClusterManager(owner.mapActivity).clearItems();

        MapActivity.getClusterManager(owner.mapActivity).addItems(items);
        // Runs only after both calls have finished: first clearItems(), then addItems(items).
        MapActivity.getClusterManager(owner.mapActivity).cluster();
    }


    public ClearAndSaveRunnable(ClearTaskOwner owner, List items) {
        this.owner = owner;
        this.items = items;
    }
}
