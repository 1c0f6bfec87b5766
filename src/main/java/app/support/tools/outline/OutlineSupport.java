package app.support.tools.outline;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * The hosting activity's view model store and factory for a fragment, so that its view models are
 * shared at activity scope. The two strings name the expressions (kept by the callers).
 */
public final class OutlineSupport {
    public static ViewModelStore requireActivityViewModelStore(Fragment fragment, String activity, String store) {
        return fragment.requireActivity().getViewModelStore();
    }

    public static ViewModelProvider.Factory requireActivityViewModelFactory(Fragment fragment, String activity, String factory) {
        return fragment.requireActivity().getDefaultViewModelProviderFactory();
    }
}
