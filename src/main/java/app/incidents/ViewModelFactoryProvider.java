package app.incidents;

import androidx.fragment.app.Fragment;

import app.tools.outline.support.OutlineSupport;

import f.p.e0;

/**
 * Supplies the activity's default factory, which is used together with the activity store from
 * ViewModelStoreProvider.
 */
public final class ViewModelFactoryProvider extends g.j.b.g_2 implements g.j.a.a<e0.b> {
    public final Fragment fragment;

    public ViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object a() {
        return OutlineSupport.requireActivityViewModelFactory(this.fragment, "requireActivity()", "requireActivity().defaultViewModelProviderFactory");
    }
}
