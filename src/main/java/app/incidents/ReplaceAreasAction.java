/*
 * Background task that writes a list of areas back to the database through the DAO's update
 * adapter, in one transaction, so either all the updates commit or none do.
 */
package app.incidents;

import app.incident.data.AreaDaoImpl;
import app.incident.data.IncidentRepository;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class ReplaceAreasAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final List areas;

    @Override
    public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
        IncidentRepository repository = viewModel.repository;
        List areas = this.areas;
        AreaDaoImpl dao = (AreaDaoImpl) repository.dao;
        // Stores all areas in a single transaction
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            dao.updateAdapter.handleMultiple(areas);
            // Reached only if every update returns normally; if handleMultiple throws,
            // endTransaction rolls the changes back.
            dao.database.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is closed on both paths.
            dao.database.endTransaction();
        }
        return Unit.INSTANCE;
    }

    public ReplaceAreasAction(IncidentViewModel viewModel, List areas) {
        super(1);
        this.viewModel = viewModel;
        this.areas = areas;
    }
}
