package app.alert.details;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's view-model store for the fragment held in owner, which scopes the view
 * models to the activity. Indices 0 to 2 all give the same store, and any other index throws a
 * NullPointerException.
 */
public final class ActivityStoreGetter extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    public final int index;
    public final Object owner;

    public ActivityStoreGetter(int i, Object obj) {
        super(0);
        index = i;
        this.owner = obj;
    }

    @Override
    public final ViewModelStore invoke() {
        switch (index) {
            case 0:
                ComponentActivity activity = ((Fragment) this.owner).requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                ViewModelStore store = activity.getViewModelStore();
                Intrinsics.checkExpressionValueIsNotNull(store, "requireActivity().viewModelStore");
                return store;
            case 1:
                ComponentActivity activity2 = ((Fragment) this.owner).requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity2, "requireActivity()");
                ViewModelStore store2 = activity2.getViewModelStore();
                Intrinsics.checkExpressionValueIsNotNull(store2, "requireActivity().viewModelStore");
                return store2;
            case 2:
                ComponentActivity activity3 = ((Fragment) this.owner).requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity3, "requireActivity()");
                ViewModelStore store3 = activity3.getViewModelStore();
                Intrinsics.checkExpressionValueIsNotNull(store3, "requireActivity().viewModelStore");
                return store3;
            default:
                throw null;
        }
    }
}
