package app.alert.details;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import f.p.f0;

/**
 * Supplies the activity's view-model store for the fragment held in owner, which scopes the view
 * models to the activity. Indices 0 to 2 all give the same store, and any other index throws a
 * NullPointerException.
 */
public final class ActivityStoreGetter extends g.j.b.g_2 implements g.j.a.a<f0> {

    public final int index;
    public final Object owner;

    public ActivityStoreGetter(int i, Object obj) {
        super(0);
        index = i;
        this.owner = obj;
    }

    @Override
    public final f0 a() {
        switch (index) {
            case 0:
                ComponentActivity activity = ((Fragment) this.owner).u0();
                g.j.b.f_2.b(activity, "requireActivity()");
                f0 store = activity.k();
                g.j.b.f_2.b(store, "requireActivity().viewModelStore");
                return store;
            case 1:
                ComponentActivity activity2 = ((Fragment) this.owner).u0();
                g.j.b.f_2.b(activity2, "requireActivity()");
                f0 store2 = activity2.k();
                g.j.b.f_2.b(store2, "requireActivity().viewModelStore");
                return store2;
            case 2:
                ComponentActivity activity3 = ((Fragment) this.owner).u0();
                g.j.b.f_2.b(activity3, "requireActivity()");
                f0 store3 = activity3.k();
                g.j.b.f_2.b(store3, "requireActivity().viewModelStore");
                return store3;
            default:
                throw null;
        }
    }
}
