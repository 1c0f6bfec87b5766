package app.incidents;

import androidx.fragment.app.Fragment;

import app.tools.outline.support.OutlineSupport;

import f.p.f0;

/**
 * Supplies the activity's ViewModelStore, so the view model outlives this fragment and is shared
 * across the activity.
 */
public final class ViewModelStoreProvider extends g.j.b.g_2 implements g.j.a.a<f0> {
    public final Fragment fragment;

    public ViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object a() {
        return OutlineSupport.requireActivityViewModelStore(this.fragment, "requireActivity()", "requireActivity().viewModelStore");
    }
}
