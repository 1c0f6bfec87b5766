/*
 * Background task, run through Anko's async context, that hands one area to the repository's
 * addFavorite on the background thread.
 */
package app.incidents;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class UpdateAreaAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final Area area;

    @Override
    public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
        viewModel.repository.addFavorite(area);
        return Unit.INSTANCE;
    }

    public UpdateAreaAction(IncidentViewModel viewModel, Area area) {
        // The argument 1 sets the lambda's arity to match its one AnkoAsyncContext parameter.
        super(1);
        this.viewModel = viewModel;
        this.area = area;
    }
}
