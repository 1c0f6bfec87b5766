/*
 * Shows an about dialog with a transparent window and no title bar, fills in a version label and
 * closes when its button is tapped. Views are found through a lazily created id-to-view cache,
 * which onDestroyView empties so that a recreated view hierarchy is searched afresh.
 */
package app.ui.about;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teldarix.calroadreport.R;

import java.util.HashMap;

/**
 * A simple DialogFragment subclass.
 */
public final class AboutDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it happens here, before the layout is inflated.
        Dialog titleDialog = getDialog();
        if (titleDialog != null) {
            Window window = titleDialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        return inflater.inflate(R.layout.fragment_about_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache holds views from the hierarchy being destroyed; without clearing it, later
        // lookups would return those stale views.
        HashMap<Integer, View> cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView versionText = (TextView) findCachedViewById(R.id.version_tv);
        // The string resource takes two format arguments: the app name and a fixed version string.
        versionText.setText(requireContext().getString(R.string.name_version_creator, requireContext().getString(R.string.app_name), "3.1.2"));
        ((Button) findCachedViewById(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                AboutDialogFragment.this.dismiss();
            }
        });
    }

    public HashMap<Integer, View> viewCache;

    /**
     * Creates the cache on first use. Returns null, and caches nothing, while the root getView() is null;
     * an id not found caches null, so it is searched again on every call.
     */
    public View findCachedViewById(int id) {
        // The cache is created on the first lookup, so onDestroyView may find it still null.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
