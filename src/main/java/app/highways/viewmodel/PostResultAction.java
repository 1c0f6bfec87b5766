/*
 * Background task body that fetches road conditions for one highway through the repository and
 * publishes the result into a LiveData supplied by the caller.
 */
package app.highways.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.highway.db.Highway;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class PostResultAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<HighwayViewModel>, Unit> {
    public final Highway highway;
    /**
     * Raw type, so it accepts whatever fetchConditions returns without a cast.
     */
    public final MutableLiveData stateLiveData;
    public final HighwayViewModel viewModel;
    public PostResultAction(HighwayViewModel viewModel, MutableLiveData stateLiveData, Highway highway) {
        super(1);
        this.viewModel = viewModel;
        this.stateLiveData = stateLiveData;
        this.highway = highway;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<HighwayViewModel> receiver) {
        // postValue can be called from a worker thread, and the result reaches observers on the
        // main thread after the fetch finishes.
        stateLiveData.postValue(viewModel.repository.fetchConditions(highway));
        return Unit.INSTANCE;
    }
}
