/*
 * Refreshes the stored highway list by scraping a route chart page and inserting any route numbers
 * not yet in the database. It posts a loading state first, then one final state. That final state
 * carries an error message only when a failure leaves the database with no highways at all.
 */
package app.highways.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.highway.db.Highway;

import app.net.HttpClient;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

import java.util.ArrayList;
import java.util.List;

public final class RefreshHighwaysAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<HighwayViewModel>, Unit> {
    public final HighwayViewModel viewModel;
    public RefreshHighwaysAction(HighwayViewModel viewModel) {
        super(1);
        this.viewModel = viewModel;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<HighwayViewModel> receiver) {
        // Posted before the network call so the UI can show progress while the fetch runs.
        viewModel.uiStateSource.postValue(new HighwayViewModel.UiState(true));
        MutableLiveData<HighwayViewModel.UiState> uiState = viewModel.uiStateSource;
        HighwayViewModel.UiState state;

        try {
            HttpClient client = new HttpClient();
            String page = client.fetch("http://cwwp2.dot.ca.gov/documentation/route-chart.htm");
            // Ids already stored are collected up front so that only new routes get inserted.
            List<Integer> existing = viewModel.repository.getHighwayIds();
            List<Highway> list = new ArrayList<>();
            // Scrape route numbers 1..1000 and their names from the route chart table
            for (int i = 1; i <= 1000; i++) {
                // Finds the first cell whose text is exactly the number, for example ">5<" for
                // route 5. Numbers absent from the page are skipped.
                int index = page.indexOf(">" + i + "<");
                if (index < 0) {
                    continue;
                }
                int index2 = page.indexOf("<td>", index);
                // The name is the text of the next cell: +4 skips the "<td>" tag. If no closing
                // tag follows, substring throws and the generic catch below handles it.
                String name = page.substring(index2 + 4, page.indexOf("</td>", index2));
                if (!existing.contains(i)) {
                    // New rows start as non-favorites with favorite index -1.
                    list.add(new Highway(i, name, false, -1));
                }
            }

            // Skips the dao call when every scraped route already exists.
            if (list.size() > 0) {
                viewModel.repository.dao.insertAll(list);
            }
            state = new HighwayViewModel.UiState(false);
        } catch (HttpClient.HttpStatusException e) {
            Log.e("HighwaysRepository", "Failed to refresh highways. " + e.getMessage());
            String errorMessage = "";
            // With highways already cached, the failure is only logged and the error string stays
            // empty, so the stored list keeps showing.
            if (viewModel.repository.countHighways() <= 0) {
                errorMessage = "Unable to retrieve highway list.\nCheck network connection and try again.";
            }
            state = new HighwayViewModel.UiState(false, errorMessage);
        } catch (HttpClient.NetworkException e) {
            Log.e("HighwaysRepository", "Failed to refresh highways. " + e.getMessage());
            String errorMessage = "";
            if (viewModel.repository.countHighways() <= 0) {
                errorMessage = "It looks like you're offline.\nCheck your connection and try again.";
            }
            state = new HighwayViewModel.UiState(false, errorMessage);
        } catch (Exception e) {
            Log.e("HighwaysRepository", "Failed to refresh highways. " + e.getMessage());
            String errorMessage = "";
            if (viewModel.repository.countHighways() <= 0) {
                errorMessage = "An unexpected error occurred.\nCheck your connection and try again.";
            }
            state = new HighwayViewModel.UiState(false, errorMessage);
        }
        // Every path reaches here with loading false, which clears the progress state set at the
        // start.
        uiState.postValue(state);
        return Unit.INSTANCE;
    }
}
