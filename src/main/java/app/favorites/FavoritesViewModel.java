/*
 * View model for the favorites screen that holds a LiveData UI state (loading flag and error
 * message) and three repositories built from the shared app database. The mutable state and its
 * read-only view are the same object, so a value set on mutableState reaches observers of state.
 */
package app.favorites;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;

import app.highway.db.HighwaysRepository;
import app.incident.data.IncidentRepository;
import app.map.repo.MapRepository;

import com.teldarix.calroadreport.data.AppDatabase;

import androidx.lifecycle.MutableLiveData;

public final class FavoritesViewModel extends AndroidViewModel {
    public final MutableLiveData<UiState> mutableState;
    public LiveData<UiState> state;

    public HighwaysRepository itemRepository;
    public IncidentRepository cacheRepository;

    public MapRepository mapRepository;

    /**
     * Shared monitor object, created once per view model.
     */
    public final Object lock;

    public FavoritesViewModel(Application application) {
        super (application);
        lock = new Object();

        MutableLiveData<UiState>
                m = new MutableLiveData<>();
        // Starts out not loading, and the mask of 2 gives an empty error message.
        m.setValue(new UiState(false, null, 2));
        mutableState = m;
        // Exposes the same object through the read-only LiveData type.
        state = m;

        AppDatabase db= AppDatabase.Companion.getDatabase(application);

        // using AlertDao
        itemRepository = new HighwaysRepository(db.highwayDao());
        // using MapItemDao
        cacheRepository = new IncidentRepository(db.areaDao());
        mapRepository = new MapRepository(db.mapItemDao());
    }

    public static final class UiState {
        public boolean loading;
        public String errorMessage;

        public UiState(boolean loading, String errorString) {
            this.loading = loading;
            errorMessage = errorString;
        }

        public UiState(boolean loading) {
            this(loading, "");
        }

        // bit 2 of the mask selects the default (empty) error string
        public UiState(boolean loading, String errorString, int i) {
            // With a mask of 0, the error message is null.
            this(loading, (i & 2) != 0 ? "" : null);
        }
    }
}
