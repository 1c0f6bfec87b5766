package app.incidents;

import app.incident.data.AreaDaoImpl;
import app.incident.data.IncidentRepository;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ReplaceAreasAction extends Lambda<Unit> implements Function1<h.b.a.a<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final List areas;

    @Override
    public Unit invoke(h.b.a.a<IncidentViewModel> receiver) {
        IncidentRepository repository = viewModel.repository;
        List areas = this.areas;
        AreaDaoImpl dao = (AreaDaoImpl) repository.dao;
        // Stores all areas in a single transaction
        dao.database.b();
        dao.database.c();
        try {
            dao.areaAdapter.f(areas);
            dao.database.l();
        } finally {
            dao.database.g();
        }
        return Unit.INSTANCE;
    }

    public ReplaceAreasAction(IncidentViewModel viewModel, List areas) {
        super(1);
        this.viewModel = viewModel;
        this.areas = areas;
    }
}
