/*
 * Background task that asks the view model's repository for one area's incidents and posts the
 * returned state into mutableState. Because it uses postValue, it can run off the main thread
 * while observers of `state` still receive the result on the main thread.
 */
package app.incidents;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class LoadAreaStateAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final Area area;

    @Override
    public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
        IncidentViewModel model = viewModel;
        model.mutableState.postValue(model.repository.fetchIncidents(area));
        return Unit.INSTANCE;
    }

    public LoadAreaStateAction(IncidentViewModel viewModel, Area area) {
        super(1);
        this.viewModel = viewModel;
        this.area = area;
    }
}
