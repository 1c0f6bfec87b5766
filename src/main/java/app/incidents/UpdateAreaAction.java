package app.incidents;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UpdateAreaAction extends Lambda<Unit> implements Function1<h.b.a.a<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final Area area;

    @Override
    public Unit invoke(h.b.a.a<IncidentViewModel> receiver) {
        viewModel.repository.updateArea(area);
        return Unit.INSTANCE;
    }

    public UpdateAreaAction(IncidentViewModel viewModel, Area area) {
        super(1);
        this.viewModel = viewModel;
        this.area = area;
    }
}
