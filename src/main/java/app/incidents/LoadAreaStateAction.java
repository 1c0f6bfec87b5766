package app.incidents;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LoadAreaStateAction extends Lambda<Unit> implements Function1<h.b.a.a<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final Area area;

    @Override
    public Unit invoke(h.b.a.a<IncidentViewModel> receiver) {
        IncidentViewModel model = viewModel;
        model.mutableState.i(model.repository.loadAreaState(area));
        return Unit.INSTANCE;
    }

    public LoadAreaStateAction(IncidentViewModel viewModel, Area area) {
        super(1);
        this.viewModel = viewModel;
        this.area = area;
    }
}
