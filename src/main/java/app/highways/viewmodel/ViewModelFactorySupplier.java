package app.highways.viewmodel;

import androidx.fragment.app.Fragment;

import f.p.e0;

/**
 * Supplies the activity's default view model factory; it is used together with the activity-scoped
 * store supplier.
 */
public final class ViewModelFactorySupplier extends g.j.b.g_2 implements g.j.a.a<e0.b> {
    public final Fragment fragment;

    public ViewModelFactorySupplier(Fragment fragment2) {
        super(0);
        this.fragment = fragment2;
    }

    @Override
    public Object a() {
        return c.b.a.a.a.r(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}
