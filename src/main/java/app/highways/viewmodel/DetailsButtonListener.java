/*
 * Click listener for the retry and cancel buttons of the highway details screen, with the kind
 * code given at construction choosing the action. Kind 0 reloads details for the fragment's
 * current highway. Kind 1 hides the error panel and goes back. Any other kind throws.
 */
package app.highways.viewmodel;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldarix.calroadreport.R;

import kotlin.jvm.internal.Intrinsics;

public final class DetailsButtonListener implements View.OnClickListener {
    public final Object fragment;
    /**
     * Picks the action in onClick; for kinds 0 and 1 the fragment field must hold a
     * HighwayDetailsFragment, since it is cast without a check.
     */
    public final int kind;

    public DetailsButtonListener(int i, Object obj) {
        this.kind = i;
        this.fragment = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ConstraintLayout constraintLayout = (ConstraintLayout) ((HighwayDetailsFragment) this.fragment).findCachedView(R.id.error_layout);
                Intrinsics.checkNotNullExpressionValue(constraintLayout, "error_layout");
                constraintLayout.setVisibility(8);
                ((HighwayDetailsFragment) this.fragment).requireActivity().onBackPressed();
                return;
            }
            throw null;
        }
        ((HighwayDetailsFragment) this.fragment).loadHighwayDetails(((HighwayDetailsFragment) this.fragment).highway);
    }
}
