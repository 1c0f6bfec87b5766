/*
 * Shares a link as plain text through the system chooser, with each space in the link replaced by
 * %20 before sending.
 */
package app.map.dialog;

import android.content.Intent;
import android.view.View;

import app.map.repo.MapRepository.Detail;

public final class ShareClickListener implements View.OnClickListener {
    public final String link;

    public final MapItemDialogFragment fragment;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // Only spaces are encoded: for example, "a b c" becomes "a%20b%20c", while all other
        // characters go out unchanged.
        intent.putExtra("android.intent.extra.TEXT", this.link.replace(" ", "%20"));
        intent.setType("text/plain");
        // A null title makes the chooser use its default heading.
        Intent chooser = Intent.createChooser(intent, null);
        fragment.startActivity(chooser);
    }

    public ShareClickListener(String link, MapItemDialogFragment fragment, Detail details) {
        this.link = link;
        this.fragment = fragment;
    }
}
