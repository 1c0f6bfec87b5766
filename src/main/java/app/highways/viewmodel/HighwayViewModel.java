/*
 * Backs the highway screens with LiveData drawn from a Room-backed repository, plus a UI-state
 * stream that background actions update. The constructor builds the repository from the app
 * database's dao, exposes its name and favorite lists, and routes the filter through switchMap
 * into a LIKE query. applyFilter feeds that filter. removeFavorite clears a highway's favorite
 * fields on a background thread under the repository lock.
 */
package app.highways.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;

import app.highway.db.HighwayFullListQuery;
import app.highway.db.Highway;
import app.highway.db.HighwayDao;
import app.highway.db.HighwayDaoImpl;
import app.highway.db.HighwaysRepository;

import com.teldarix.calroadreport.data.AppDatabase;

import kotlin.Unit;

import org.jetbrains.anko.AsyncKt;

import java.util.List;

public final class HighwayViewModel extends AndroidViewModel {

    public HighwaysRepository repository;
    public Highway selectedHighway;
    public Details details;
    public LiveData<List<String>> highways;
    public LiveData<List<Highway>> filteredHighways;
    public LiveData<List<Highway>> favorites;
    /**
     * Starts as the bare wildcard so the filtered list initially matches every name.
     */
    public MutableLiveData<String> filter = new MutableLiveData<String>("%");

    /**
     * Writers post to this mutable source, while observers are handed the read-only LiveData view
     * below.
     */
    public final MutableLiveData<UiState> uiStateSource = new MutableLiveData<>();
    public LiveData<UiState> uiState = uiStateSource;

    public HighwayViewModel(Application application) {
        super(application);
        // setValue is used here, not postValue, so observers see a non-loading, error-free state
        // before any refresh runs.
        uiStateSource.setValue(new UiState(false));

        HighwayDao dao = AppDatabase.Companion.getDatabase(application).highwayDao();
        repository = new HighwaysRepository(dao);
        highways = repository.highwayNames;
        favorites = repository.favoriteHighways;
        // Each new filter value swaps in a fresh query LiveData, and switchMap drops the previous
        // one, so only the latest filter's rows are emitted.
        filteredHighways = Transformations.switchMap(filter, filter -> {
            HighwayDaoImpl daoImpl = (HighwayDaoImpl) repository.dao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from highway WHERE name LIKE ? ORDER BY _id", 1);
            query.bindString(1, filter);
            // Observing the "highway" table through the invalidation tracker re-runs this query
            // whenever that table changes, not only when the filter changes.
            return daoImpl.database.getInvalidationTracker().createLiveData(new String[]{"highway"}, false, new HighwayFullListQuery(daoImpl, query));
        });
    }

    public void removeFavorite(Highway highway) {
        AsyncKt.doAsync(this, null, receiver -> {
            // Shares the repository lock so this update cannot interleave with other repository
            // writes guarded by the same object.
            synchronized (repository.lock) {
                try {
                    highway.isFavorite = false;
                    // Minus one is the same favorite index that newly scraped highways get,
                    // marking no position in the favorites order.
                    highway.favoriteIndex = -1;
                    repository.dao.update(highway);
                } catch (Exception e) {
                    // Any failure from the update is caught and logged, so the async task still
                    // returns normally.
                    Log.e("HighwaysRepository", "Failed to remove favorite, selected highway not in database: " + highway);
                }
            }
            return Unit.INSTANCE;
        });
    }

    public static final class UiState {
        public String errorString;
        public boolean loading;

        public UiState(boolean loading, String errorString) {
            this.loading = loading;
            this.errorString = errorString;
        }

        /**
         * An empty error string is what the refresh action also uses to mean no error message.
         */
        public UiState(boolean loading) {
            this(loading, "");
        }
    }

    public void applyFilter(String newFilter) {
        // Wrap the filter in SQL LIKE wildcards; an empty filter matches everything
        String query = newFilter.isEmpty() ? "%" : "%" + newFilter + "%";
        // postValue lets this be called from any thread, and observers get the new pattern later
        // on the main thread. For example, "5" becomes "%5%" and reruns the switchMap query.
        filter.postValue(query);
    }

    public static final class Details {
        public String details;
        public String status = "";
        public String message = "";

        public Details(String details) {
            this.details = details;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
