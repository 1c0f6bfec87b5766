package app.alert.details;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's default view-model factory for the fragment held in owner. Indices 0 to
 * 2 all give the same result, and any other index throws a NullPointerException. owner must be a
 * Fragment, or the cast fails.
 */
public final class ActivityFactoryGetter extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {

    public final int index;
    public final Object owner;

    public ActivityFactoryGetter(int i, Object obj) {
        super(0);
        index = i;
        this.owner = obj;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        switch (index) {
            case 0:
                ComponentActivity activity = ((Fragment) this.owner).requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
                Intrinsics.checkExpressionValueIsNotNull(factory, "requireActivity().defaultViewModelProviderFactory");
                return factory;
            case 1:
                ComponentActivity activity2 = ((Fragment) this.owner).requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity2, "requireActivity()");
                ViewModelProvider.Factory factory2 = activity2.getDefaultViewModelProviderFactory();
                Intrinsics.checkExpressionValueIsNotNull(factory2, "requireActivity().defaultViewModelProviderFactory");
                return factory2;
            case 2:
                ComponentActivity activity3 = ((Fragment) this.owner).requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity3, "requireActivity()");
                ViewModelProvider.Factory factory3 = activity3.getDefaultViewModelProviderFactory();
                Intrinsics.checkExpressionValueIsNotNull(factory3, "requireActivity().defaultViewModelProviderFactory");
                return factory3;
            default:
                throw null;
        }
    }
}
