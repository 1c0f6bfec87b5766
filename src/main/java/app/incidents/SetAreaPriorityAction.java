/*
 * Background task, run through Anko's async context, that passes one area and an integer priority
 * to the repository's markFavorite.
 */
package app.incidents;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class SetAreaPriorityAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final Area area;
    /**
     * Handed to markFavorite unchanged, with no range check here.
     */
    public final int priority;

    @Override
    public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
        viewModel.repository.markFavorite(area, priority);
        return Unit.INSTANCE;
    }

    public SetAreaPriorityAction(IncidentViewModel viewModel, Area area, int priority) {
        super(1);
        this.viewModel = viewModel;
        this.area = area;
        this.priority = priority;
    }
}
