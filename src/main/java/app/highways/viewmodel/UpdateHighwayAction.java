/*
 * Background task body that asks the repository to make the captured highway a favorite at the
 * given index.
 */
package app.highways.viewmodel;

import app.highway.db.Highway;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class UpdateHighwayAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<HighwayViewModel>, Unit> {
    public final Highway highway;
    /**
     * Passed through unchanged to addFavorite as the favorite position.
     */
    public final int index;
    public final HighwayViewModel viewModel;
    public UpdateHighwayAction(HighwayViewModel viewModel, Highway highway, int index) {
        super(1);
        this.viewModel = viewModel;
        this.highway = highway;
        this.index = index;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<HighwayViewModel> receiver) {
        // Runs on whichever thread invokes this function and ignores the async receiver.
        viewModel.repository.addFavorite(highway, index);
        return Unit.INSTANCE;
    }
}
