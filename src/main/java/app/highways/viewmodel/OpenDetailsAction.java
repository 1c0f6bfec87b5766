/*
 * Background task that looks up a highway by id through the repository of the highways fragment's
 * view model and, when one is found, opens the details activity with it as the "highway" extra. It
 * takes Anko's async context as its single argument and always returns Unit. Any exception thrown
 * by the lookup is swallowed, and then nothing opens.
 */
package app.highways.viewmodel;

import android.content.Intent;

import app.highway.db.Highway;
import app.highway.db.HighwayDaoImpl;
import app.highway.db.HighwaysRepository;

import com.teldarix.calroadreport.ui.details.DetailsActivity;
import com.teldarix.calroadreport.ui.highways.HighwaysFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

import java.util.Objects;

public final class OpenDetailsAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<HighwaysFragment>, Unit> {
    public final HighwaysFragment fragment;
    public final Integer highwayId;

    public OpenDetailsAction(HighwaysFragment highwaysFragment, Integer num) {
        super(1);
        this.fragment = highwaysFragment;
        this.highwayId = num;
    }

    @Override
    public Unit invoke(AnkoAsyncContext<HighwaysFragment> obj) {
        Intrinsics.checkNotNullParameter(obj, "$receiver");
        HighwaysFragment highwaysFragment = this.fragment;
        int flag = HighwaysFragment.NO_FLAG;
        HighwayViewModel viewModel = highwaysFragment.getViewModel();
        // Unboxing the Integer id throws here when it is null, before any lookup.
        int id = this.highwayId;
        HighwaysRepository repository = viewModel.repository;
        Objects.requireNonNull(repository);
        Highway highway = null;
        try {
            // The repository's dao is cast to HighwayDaoImpl for the lookup.
            highway = ((HighwayDaoImpl) repository.dao).findById(id);
        } catch (Exception e) {
            // a failed lookup leaves the highway unset
        }
        // A missing highway, or a failed lookup, ends the task without opening anything.
        if (highway != null) {
            Intent intent = new Intent(this.fragment.getActivity(), DetailsActivity.class);
            intent.putExtra("highway", highway);
            this.fragment.startActivity(intent);
        }
        return Unit.INSTANCE;
    }
}
