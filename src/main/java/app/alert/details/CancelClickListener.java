package app.alert.details;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final CancelClickListener instance = new CancelClickListener();

    public CancelClickListener() { }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
