/*
 * Holds the state behind the incident screens and republishes the database-backed area lists as
 * LiveData. The constructor builds an IncidentRepository over the application database's area DAO.
 * The background action classes in this package then read `repository` and post results into
 * `mutableState` or into their own LiveData. removeFavorite follows the same pattern and runs its
 * DAO write through Anko's doAsync, off the main thread. IncidentState and IncidentDetails are
 * plain holders that those actions post for observers.
 */
package app.incidents;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.incident.data.Area;
import app.incident.data.AreaDao;
import app.incident.data.AreaDaoImpl;
import app.incident.data.Incident;
import app.incident.data.IncidentRepository;

import com.teldarix.calroadreport.data.AppDatabase;

import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class IncidentViewModel extends AndroidViewModel {
    /**
     * Points at the same object as mutableState, but typed as read-only LiveData for observers.
     */
    public LiveData<IncidentState> state;
    public IncidentRepository repository;
    public LiveData<List<Area>> areas;
    public LiveData<List<String>> hotSpots;
    public LiveData<List<Area>> favorites;

    /**
     * Written with postValue from background actions, so new values reach observers on the main
     * thread.
     */
    public final MutableLiveData<IncidentState> mutableState;
    public Incident selectedIncident;
    public Area selectedArea;

    public IncidentDetails details;

    public IncidentViewModel(Application application) {
        super(application);
        MutableLiveData<IncidentState> initialState = new MutableLiveData<>();
        // Seeded with an empty code, an empty incident list and timestamp 0, so observers see a
        // non-null state before the first fetch.
        initialState.setValue(new IncidentState("", Collections.emptyList(), 0L));
        mutableState = initialState;
        state = mutableState;
        // The repository, and every action that goes through it, uses this one DAO from the
        // application-wide database instance.
        AreaDao dao = AppDatabase.Companion.getInstance(application).areaDao();
        IncidentRepository incidentRepository = new IncidentRepository(dao);
        repository = incidentRepository;
        // These fields hold the repository's own LiveData references rather than new ones, so
        // observers follow whatever the repository publishes.
        areas = incidentRepository.incidentAreas;
        hotSpots = incidentRepository.areaCodes;
        favorites = incidentRepository.favoriteAreas;
    }

    public final void removeFavorite(Area incidentArea) {
        // Declared inside the method so that invoke can read the captured incidentArea and the
        // enclosing view model's repository.
        final class RemoveFavoriteAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
            @Override
            public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
                IncidentRepository repository = IncidentViewModel.this.repository;
                Area area = incidentArea;
                // Synchronizing on the repository lock keeps the flag reset and the row update
                // together for any other code that takes the same lock.
                synchronized (repository.lock) {
                    try {
                        area.isFavorite = false;
                        // The fields are changed before the write, so if update throws, the passed
                        // object keeps the cleared values while the stored row does not.
                        area.favoriteIndex = -1;
                        ((AreaDaoImpl) repository.dao).update(area);
                    } catch (Exception e) {
                        // The failure is only logged, and callers of removeFavorite get no signal.
                        Log.e("IncidentRepository",
                                "Failed to remove favorite, selected incidentArea not in database: " + area);
                    }
                }
                return Unit.INSTANCE;
            }

            RemoveFavoriteAction() {
                // The argument 1 is the lambda's arity, matching its single AnkoAsyncContext
                // parameter.
                super(1);
            }
        }
        // Returns at once; the removal runs on a background thread, and no exception handler is
        // passed.
        AsyncKt.doAsync(this, null, new RemoveFavoriteAction());
    }

    /**
     * Result of a details load: `details` is the HTML page, `error` a message for the user and
     * `plainText` a text copy; the last two start empty.
     */
    public static final class IncidentDetails {
        public String details;
        public String error;
        public String plainText;

        public final void setError(String error) {
            this.error = error;
        }

        public final void setPlainText(String plainText) {
            this.plainText = plainText;
        }

        public IncidentDetails(String details) {
            this.details = details;
            error = "";
            plainText = "";
        }
    }

    /**
     * One loaded area view, holding the area code, its incidents and a timestamp, plus a title
     * that can be set after construction.
     */
    public static final class IncidentState {
        public String title;
        public final String code;
        public final List<Incident> incidents;
        public final long timestamp;

        public final void setTitle(String title) {
            this.title = title;
        }

        /**
         * Sets the title in place, like setTitle, and returns nothing rather than a copy.
         */
        public final void withTitle(String title) {
            setTitle(title);
        }

        public IncidentState(String code, List<Incident> incidents, long timestamp) {
            this.code = code;
            this.incidents = incidents;
            this.timestamp = timestamp;
            title = "";
        }
    }
}
