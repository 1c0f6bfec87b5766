/*
 * Declares the highway table operations: two observable lists, an id list, a count, a fetch by id,
 * a bulk insert and an update.
 */
package app.highway.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface HighwayDao {
    LiveData<List<String>> loadHighwayNames();

    LiveData<List<Highway>> loadFavoritesLive();

    List<Integer> loadHighwayIds();

    int countHighways();

    Highway findById(int id);

    void insertAll(List<Highway> list);

    void update(Highway highway);
}
