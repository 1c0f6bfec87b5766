/*
 * Android ViewModel that builds an AlertRepository over the alert DAO taken from the shared
 * AppDatabase instance. It exposes the repository's alerts LiveData, and the action classes reach
 * the repository through its public field.
 */
package app.alert.details;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.alert.data.Alert;
import app.alert.data.AlertDao;
import app.alert.data.AlertRepository;

import com.teldarix.calroadreport.data.AppDatabase;

import java.util.List;

public final class AlertsViewModel extends AndroidViewModel {
    public AlertRepository repository;
    public LiveData<List<Alert>> alertsLiveData;

    public AlertsViewModel(Application application) {
        super(application);
        AlertDao dao = AppDatabase.Companion.getInstance(application).alertDao();
        this.repository = new AlertRepository(dao);
        this.alertsLiveData = this.repository.alerts;
    }
}
