package app.map.repo;

import androidx.lifecycle.LiveData;

import app.net.AdsUtil;

import java.util.List;

/**
 * Data access for the map_item table; implemented by MapItemDaoImpl.
 */
public interface MapItemDao {
    LiveData<List<MapItem>> getFavoriteCameras();

    LiveData<List<MapItem>> getFavoriteNonCameras();

    List<MapItem> getByType(String type);

    MapItem getByName(String name);

    void insertAll(List<MapItem> items);

    void update(MapItem item);

    void deleteAll(List<MapItem> items);

    /** Updates the items already stored, keeping their favorite state, and inserts the others. */
    default void replaceAll(List<MapItem> items) {
        AdsUtil.upsertItems(this, items);
    }

    /** Deletes every item of the type, then inserts the given items. */
    default void replaceAllByType(List<MapItem> items, String type) {
        AdsUtil.deleteByType(this, items, type);
    }
}
