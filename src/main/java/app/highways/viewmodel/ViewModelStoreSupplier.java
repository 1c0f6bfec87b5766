package app.highways.viewmodel;

import androidx.fragment.app.Fragment;

import f.p.f0;

/**
 * Supplies the activity's ViewModelStore, so the view model is shared at activity scope, not per
 * fragment.
 */
public final class ViewModelStoreSupplier extends g.j.b.g_2 implements g.j.a.a<f0> {
    public final Fragment fragment;

    public ViewModelStoreSupplier(Fragment fragment2) {
        super(0);
        this.fragment = fragment2;
    }

    @Override
    public Object a() {
        return c.b.a.a.a.s(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}
