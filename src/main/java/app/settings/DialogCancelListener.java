package app.settings;

import android.content.DialogInterface;

/**
 * A {@link DialogInterface.OnClickListener} implementation method
 * for when Settings dialogs request cancellation.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    /**
     * It holds no state, so one shared instance serves every dialog.
     */
    public static final DialogCancelListener INSTANCE = new DialogCancelListener();

    @Override  // android.content.DialogInterface.OnClickListener
    public final void onClick(final DialogInterface dialogInterface, int i) {
        // Cancelling also dismisses the dialog.
        dialogInterface.cancel();
    }
}
