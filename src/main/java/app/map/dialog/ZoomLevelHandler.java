/*
 * Sets the map's display type to the integer it is given, reading the map from the activity on
 * each call.
 */
package app.map.dialog;

import android.os.RemoteException;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ZoomLevelHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final MapActivity activity;

    @Override
    public Unit invoke(Integer type) {
        // Unboxing throws NullPointerException when type is null. The int goes straight to
        // setMapType, which takes GoogleMap's MAP_TYPE constants.
        int mapType = type;
        GoogleMap map = MapActivity.getGoogleMap(activity);
        // requireNonNull throws NullPointerException before any change when the activity has no
        // map yet.
        Objects.requireNonNull(map);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // A RemoteException is rethrown wrapped in RuntimeRemoteException, which is unchecked since setMapType() declares
            // no throws.
            map.setMapType(mapType);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        return Unit.INSTANCE;
    }

    public ZoomLevelHandler(MapActivity activity) {
        super(1);
        this.activity = activity;
    }
}
