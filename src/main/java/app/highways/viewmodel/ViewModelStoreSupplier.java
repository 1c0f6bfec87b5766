/*
 * Supplies the host activity's view-model store, so view models created through it belong to the
 * activity rather than the fragment; requireActivity throws if the fragment is detached.
 */
package app.highways.viewmodel;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Fragment fragment;

    public ViewModelStoreSupplier(Fragment fragment2) {
        super(0);
        this.fragment = fragment2;
    }

    @Override
    public ViewModelStore invoke() {
        return this.fragment.requireActivity().getViewModelStore();
    }
}
