/*
 * Background task body that ignores its Anko async receiver and passes the captured highway to the
 * repository's addFavoriteNow on the calling thread, then returns Unit.
 */
package app.highways.viewmodel;

import app.highway.db.Highway;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class AddFavoriteAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<HighwayViewModel>, Unit> {
    public final Highway highway;
    public final HighwayViewModel viewModel;
    public AddFavoriteAction(HighwayViewModel viewModel, Highway highway) {
        // Arity 1 matches the single receiver parameter of Function1.
        super(1);
        this.viewModel = viewModel;
        this.highway = highway;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<HighwayViewModel> receiver) {
        viewModel.repository.addFavoriteNow(highway);
        return Unit.INSTANCE;
    }
}
