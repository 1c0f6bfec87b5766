/*
 * Handles the two buttons on the incidents error panel, chosen by type. Type 0 retries through
 * loadIncidents, and type 1 hides the panel and then leaves the screen as if Back were pressed.
 */
package app.incidents;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldarix.calroadreport.R;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonClickListener implements View.OnClickListener {
    public final int type;
    public final Object fragment;

    @Override
    public final void onClick(View view) {
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            ConstraintLayout constraintLayout = (ConstraintLayout) ((IncidentsFragment) this.fragment)._$_findCachedViewById(R.id.error_layout);
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "error_layout");
            // 8 is View.GONE, so the panel is removed from layout and takes no space.
            constraintLayout.setVisibility(8);
            ((IncidentsFragment) this.fragment).requireActivity().onBackPressed();
            return;
        }
        ((IncidentsFragment) this.fragment).loadIncidents();
    }

    public ButtonClickListener(int type, Object obj) {
        this.type = type;
        this.fragment = obj;
    }
}
