/*
 * Background task that writes a list of changed map items back through the DAO's update adapter
 * inside one database transaction.
 */
package app.map.repo;

import org.jetbrains.anko.AnkoAsyncContext;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SaveMapItems extends Lambda<Unit> implements Function1<AnkoAsyncContext<MapRepository>, Unit> {
    public final MapRepository repository;
    public final List items;

    public SaveMapItems(MapRepository repository, List items) {
        super(1);
        this.repository = repository;
        this.items = items;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<MapRepository> receiver) {
        MapItemDao mapDao = this.repository.mapDao;
        List items = this.items;
        // The cast reaches the DAO's database and update adapter directly, so a mapDao of any
        // other class throws ClassCastException here.
        MapItemDaoImpl mapItemDaoImpl = (MapItemDaoImpl) mapDao;
        // Update the given items in a single transaction.
        mapItemDaoImpl.database.assertNotSuspendingTransaction();
        // items is passed on as given, so an empty list still opens and ends a transaction.
        mapItemDaoImpl.database.beginTransaction();
        try {
            mapItemDaoImpl.updateAdapter.handleMultiple(items);
            mapItemDaoImpl.database.setTransactionSuccessful();
        } finally {
            // This runs even when handleMultiple throws, while setTransactionSuccessful is reached only after handleMultiple returns.
            mapItemDaoImpl.database.endTransaction();
        }
        return Unit.INSTANCE;
    }
}
