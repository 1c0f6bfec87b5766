/*
 * Writes a batch of highway rows back to the database in one Room transaction, calling the
 * generated dao's update adapter directly.
 */
package app.highways.viewmodel;

import app.highway.db.HighwayDaoImpl;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

import java.util.List;

public final class SaveHighwaysAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<HighwayViewModel>, Unit> {
    public final List highways;
    public final HighwayViewModel viewModel;
    public SaveHighwaysAction(HighwayViewModel viewModel, List highways) {
        super(1);
        this.viewModel = viewModel;
        this.highways = highways;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<HighwayViewModel> receiver) {
        HighwayDaoImpl dao = (HighwayDaoImpl) viewModel.repository.dao;
        // Room throws here if called from inside a suspending (coroutine) transaction.
        dao.database.assertNotSuspendingTransaction();
        dao.database.beginTransaction();
        try {
            // setTransactionSuccessful is reached only if every update succeeds. If handleMultiple
            // throws, endTransaction in finally rolls the whole batch back, so no partial update
            // is kept.
            dao.updateAdapter.handleMultiple(highways);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        return Unit.INSTANCE;
    }
}
