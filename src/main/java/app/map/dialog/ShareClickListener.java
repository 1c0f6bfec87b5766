package app.map.dialog;

import android.content.Intent;
import android.view.View;

import app.map.repo.MapRepository.Detail;

public final class ShareClickListener implements View.OnClickListener {
    public final g.j.b.i host;

    public final MapItemDialogFragment shareItem;

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // host.e must hold a String, or this cast throws ClassCastException.
        intent.putExtra("android.intent.extra.TEXT", c.c.e.a.a.z((String) this.host.e, " ", "%20", false, 4));
        intent.setType("text/plain");
        // With a null title, the system chooser shows its default heading.
        Intent chooser = Intent.createChooser(intent, null);
        shareItem.G0(chooser);
    }

    public ShareClickListener(g.j.b.i host, MapItemDialogFragment shareItem, Detail details) {
        this.host = host;
        this.shareItem = shareItem;
    }
}
