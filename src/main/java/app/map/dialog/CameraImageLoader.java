/*
 * Downloads an image from a URL on a background thread and hands the decoded bitmap, or null on
 * any failure, to a CameraImageBinder. The binder runs on the main thread: directly if already
 * there, or posted through a Handler otherwise. It only runs while the fragment held by the async
 * context's weak reference still exists.
 */
package app.map.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class CameraImageLoader extends Lambda<Unit> implements Function1<AnkoAsyncContext<MapItemDialogFragment>, Unit> {
    public final MapItemDialogFragment camera;

    public final String url;

    public final boolean refreshOnFinish;

    @Override
    public Unit invoke(AnkoAsyncContext<MapItemDialogFragment> receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");

        // image stays null if the URL is malformed, the stream cannot be opened or decoding
        // throws. BitmapFactory.decodeStream also returns null for data it cannot decode, so every
        // failure reaches the binder as null.
        Bitmap image = null;
        try {
            String url = this.url;
            URL newurl = new URL(url);
            // try-with-resources closes the stream after decoding, even when decodeStream throws.
            try (InputStream stream = newurl.openStream()) {
                image = BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
        }
        Bitmap finalImage = image;

        CameraImageBinder imageCallback = new CameraImageBinder(this, finalImage);
        Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        Intrinsics.checkNotNullParameter(imageCallback, "f");
        // Deliver the result on the main thread if the fragment is still alive
        MapItemDialogFragment fragment = (MapItemDialogFragment) receiver.getWeakRef().get();
        // If receiver.getWeakRef().get() returns null, the result is dropped and nothing is bound.
        if (fragment != null) {
            // Comparing loopers tells whether this call already runs on the main thread, where
            // view updates have to happen.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                imageCallback.invoke(fragment);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> imageCallback.invoke(fragment));
            }
        }

        return Unit.INSTANCE;
    }

    public CameraImageLoader(MapItemDialogFragment camera, String url, boolean refreshOnFinish) {
        super(1);
        this.camera = camera;
        this.url = url;
        this.refreshOnFinish = refreshOnFinish;
    }
}
