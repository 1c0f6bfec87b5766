package app.alert.details;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import f.p.e0;

/**
 * Supplies the activity's default view-model factory for the fragment held in owner. Indices 0 to
 * 2 all give the same result, and any other index throws a NullPointerException. owner must be a
 * Fragment, or the cast fails.
 */
public final class ActivityFactoryGetter extends g.j.b.g_2 implements g.j.a.a<e0.b> {

    public final int index;
    public final Object owner;

    public ActivityFactoryGetter(int i, Object obj) {
        super(0);
        index = i;
        this.owner = obj;
    }

    @Override
    public final e0.b a() {
        switch (index) {
            case 0:
                ComponentActivity activity = ((Fragment) this.owner).u0();
                g.j.b.f_2.b(activity, "requireActivity()");
                e0.b factory = activity.j();
                g.j.b.f_2.b(factory, "requireActivity().defaultViewModelProviderFactory");
                return factory;
            case 1:
                ComponentActivity activity2 = ((Fragment) this.owner).u0();
                g.j.b.f_2.b(activity2, "requireActivity()");
                e0.b factory2 = activity2.j();
                g.j.b.f_2.b(factory2, "requireActivity().defaultViewModelProviderFactory");
                return factory2;
            case 2:
                ComponentActivity activity3 = ((Fragment) this.owner).u0();
                g.j.b.f_2.b(activity3, "requireActivity()");
                e0.b factory3 = activity3.j();
                g.j.b.f_2.b(factory3, "requireActivity().defaultViewModelProviderFactory");
                return factory3;
            default:
                throw null;
        }
    }
}
