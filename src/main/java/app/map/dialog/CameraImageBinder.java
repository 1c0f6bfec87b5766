/*
 * Updates the camera dialog's views with the result of an image download. A decoded bitmap goes
 * into the image view. A null bitmap hides the progress bar, shows the error layout and sets the
 * unavailable text. Views and the refresh flag are reached through the loader that created it, and
 * it is meant to run on the main thread.
 */
package app.map.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.net.AdsUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.teldarix.calroadreport.R;

public final class CameraImageBinder extends Lambda<Unit> implements Function1<MapItemDialogFragment, Unit> {
    public final CameraImageLoader loader;

    public final Bitmap bitmap;

    @Override
    public Unit invoke(MapItemDialogFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "it");

        // Each view lookup may return null, for example once the dialog's view is gone, so every
        // update is guarded. Any exception thrown while binding is caught and dropped, so the call
        // still returns Unit.
        try {
            if (bitmap != null) {
                ImageView imageView = (ImageView) loader.camera.findCachedView(R.id.imageView);
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                ProgressBar progressBar = (ProgressBar) loader.camera.findCachedView(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ConstraintLayout errorLayout = (ConstraintLayout) loader.camera.findCachedView(R.id.error_layout);
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorTv = (TextView) loader.camera.findCachedView(R.id.error_tv);
                if (errorTv != null) {
                    errorTv.setText(loader.camera.getString(R.string.camera_unavailable));
                }
            }
            // The toast appears after success and after failure alike whenever the loader was
            // built with refreshOnFinish set.
            if (loader.refreshOnFinish == true) {
                AdsUtil.toast(loader.camera, "refreshed");
            }
        } catch (Exception e) {}

        return Unit.INSTANCE;
    }

    public CameraImageBinder(CameraImageLoader loader, Bitmap bitmap) {
        super(1);
        this.loader = loader;
        this.bitmap = bitmap;
    }
}
