package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.teldarix.calroadreport.ui.map.MapActivity.ClearTaskOwner;

import java.util.List;

public final class ClearAndSaveRunnable implements Runnable {
    public final ClearTaskOwner owner;
    public final List items;

    @Override
    public final void run() {
        c.c.e.a.b.d.e_2 algorithm = MapActivity.getClusterManager(owner.mapActivity).d;
        // Each block runs one call on b between e() and f(), with f() in finally so it runs even
        // when the call throws.
        algorithm.e();
        try {
            algorithm.b.d();
        } finally {
            algorithm.f();
        }
        c.c.e.a.b.c_2 mapMarkerCollection = MapActivity.getClusterManager(owner.mapActivity);

        List list = items;
        c.c.e.a.b.d.e_2 itemAlgorithm = mapMarkerCollection.d;
        itemAlgorithm.e();
        try {
            itemAlgorithm.b.b(list);
        } finally {
            itemAlgorithm.f();
        }
        // Runs only after both blocks have finished: first b.d(), then b.b(items).
        MapActivity.getClusterManager(owner.mapActivity).d();
    }


    public ClearAndSaveRunnable(ClearTaskOwner owner, List items) {
        this.owner = owner;
        this.items = items;
    }
}
