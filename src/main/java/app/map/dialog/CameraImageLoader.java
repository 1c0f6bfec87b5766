package app.map.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.net.URL;

public final class CameraImageLoader extends g.j.b.g_2 implements g.j.a.l<h.b.a.a<MapItemDialogFragment>, g.f_2> {
    public final MapItemDialogFragment camera;

    public final String url;

    public final boolean refreshOnFinish;

    @Override
    public Object d(Object anyojb) {
        h.b.a.a<MapItemDialogFragment> receiver = (h.b.a.a) anyojb;
        g.j.b.f_2.e(receiver, "$receiver");

        Bitmap image = null;
        try {
            String url = this.url;
            URL newurl = new URL(url);
            // Any exception, such as a bad URL or a network error, leaves image null. decodeStream
            // also returns null for data it cannot decode.
            image = BitmapFactory.decodeStream(newurl.openStream());
        } catch (Exception e) {
        }
        Bitmap finalImage = image;

        CameraImageBinder imageCallback = new CameraImageBinder(this, finalImage);
        g.j.b.f_2.f(receiver, "receiver$0");
        g.j.b.f_2.f(imageCallback, "f");
        // Deliver the result on the main thread if the fragment is still alive
        MapItemDialogFragment fragment = (MapItemDialogFragment) receiver.a.get();
        // If receiver.a.get() returns null, the result is dropped and nothing is bound.
        if (fragment != null) {
            // Android views may only be touched on the main thread, so binding runs inline when
            // already there and is posted otherwise.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                imageCallback.d(fragment);
            } else {
                h.b.a.g_2.a.post(new h.b.a.e_2(imageCallback, fragment));
            }
        }

        return g.f_2.a;
    }

    public CameraImageLoader(MapItemDialogFragment camera, String url, boolean refreshOnFinish) {
        super(1);
        this.camera = camera;
        this.url = url;
        this.refreshOnFinish = refreshOnFinish;
    }
}
