package app.incidents;

import app.incident.data.Area;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SetAreaPriorityAction extends Lambda<Unit> implements Function1<h.b.a.a<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final Area area;
    public final int priority;

    @Override
    public Unit invoke(h.b.a.a<IncidentViewModel> receiver) {
        viewModel.repository.setAreaPriority(area, priority);
        return Unit.INSTANCE;
    }

    public SetAreaPriorityAction(IncidentViewModel viewModel, Area area, int priority) {
        super(1);
        this.viewModel = viewModel;
        this.area = area;
        this.priority = priority;
    }
}
