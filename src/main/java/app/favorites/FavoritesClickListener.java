/*
 * Starts RestoreSavedState in the background on each click, taking the view model and context from
 * the fragment held by the owning state observer.
 */
package app.favorites;

import android.content.Context;
import android.view.View;

import com.teldarix.calroadreport.ui.favorites.FavoritesFragment;

import org.jetbrains.anko.AsyncKt;

public final class FavoritesClickListener implements View.OnClickListener {
    public final FavoritesFragment.StateObserver owner;

    public FavoritesClickListener(FavoritesFragment.StateObserver owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        FavoritesViewModel vm = owner.fragment.viewModel;
        Context ctx = owner.fragment.requireContext();
        AsyncKt.doAsync(vm, null, new RestoreSavedState(vm, ctx));
    }
}
