/*
 * Reacts to a layer being switched on or off. The "traffic" item turns the map's traffic layer on
 * or off to match the flag. Any other item name reapplies the activity's filter instead and
 * ignores the visibility value.
 */
package app.map.dialog;

import android.os.RemoteException;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import kotlin.jvm.functions.Function2;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LayerToggleHandler extends Lambda<Unit> implements Function2<String, Boolean, Unit> {
    public final MapActivity activity;

    @Override
    public Unit invoke(String item, Boolean visible) {
        // Unboxing throws NullPointerException when visible is null, before the item is checked.
        boolean isVisible = visible;

        Intrinsics.checkNotNullParameter(item, "item");
        int hashCode = item.hashCode();
        // The numeric check is a quick pre-filter, and equals decides, so only the exact string
        // "traffic" takes this branch.
        if (hashCode == -1067310595 && item.equals("traffic")) {
            GoogleMap googleMap = MapActivity.getGoogleMap(activity);
            // requireNonNull throws before any change when the activity has no map yet.
            Objects.requireNonNull(googleMap);
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                googleMap.setTrafficEnabled(isVisible);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } else {
            MapActivity.applyFilter(activity, false, 1);
        }
        return Unit.INSTANCE;
    }

    public LayerToggleHandler(MapActivity activity) {
        super(2);
        this.activity = activity;
    }
}
