package app.tools.outline.support;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * Small shared helpers: string concatenation and the hosting activity's view model store and
 * factory. The message arguments name the expressions and are not used.
 */
public class OutlineSupport {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static ViewModelProvider.Factory requireActivityViewModelFactory(Fragment fragment, String activityMessage, String factoryMessage) {
        return fragment.requireActivity().getDefaultViewModelProviderFactory();
    }

    public static ViewModelStore requireActivityViewModelStore(Fragment fragment, String activityMessage, String storeMessage) {
        return fragment.requireActivity().getViewModelStore();
    }
}
