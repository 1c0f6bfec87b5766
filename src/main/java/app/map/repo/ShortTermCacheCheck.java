/*
 * Background task that, under the repository's sync lock, refetches CMS signs through the static
 * refreshCmsCameras when the static lastCmsRefresh time is stale.
 */
package app.map.repo;

import org.jetbrains.anko.AnkoAsyncContext;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ShortTermCacheCheck extends Lambda<Unit> implements Function1<AnkoAsyncContext<MapRepository>, Unit> {
    public final MapRepository repository;

    public ShortTermCacheCheck(MapRepository repository) {
        super(1);
        this.repository = repository;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<MapRepository> receiver) {
        // Refresh the CMS signs when the last refresh is older than five minutes.
        synchronized (this.repository.sync) {
            // The comparison is strict, so a refresh exactly 300000 ms old is skipped; the boolean
            // result of refreshCmsCameras is ignored.
            if (new Date().getTime() - MapRepository.lastCmsRefresh > 300000) {
                MapRepository.refreshCmsCameras(this.repository, false, 1);
            }
        }
        return Unit.INSTANCE;
    }
}
