/*
 * Shows a preview WebView of sample road-report HTML and a slider that picks a font size index for
 * it. On view creation the fragment matches the WebView's force-dark setting to the night mode and
 * loads the sample. It then reads the saved index under details_font_size and applies the matching
 * offset from font_size_value to the WebView's starting default font size, with the label from
 * font_size_label beside it. Moving the slider repeats that with the new index and writes it back
 * to preferences. Views are looked up through a per-view cache that onDestroyView empties.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teldarix.calroadreport.R;
import com.google.android.material.slider.Slider;

import androidx.webkit.WebSettingsCompat;

import androidx.preference.PreferenceManager;
import androidx.webkit.WebViewFeature;

import java.util.HashMap;

import app.net.AdsUtil;

/**
 * A {@link Fragment} subclass to set details font size.
 */
public final class DetailsFontSizeFragment extends Fragment {

    /**
     * Maps view ids to views of the current view hierarchy. It is created lazily and cleared when
     * the view is destroyed, so views of a destroyed hierarchy are not handed out.
     */
    public HashMap _$_findViewCache;

    /**
     * Returns the cached view for the id, or looks it up in getView() and caches the result. While
     * getView() is null (before onCreateView returns or after the view is gone) this returns null
     * and caches nothing. An id that is not found caches null, which the next call treats as a
     * miss and looks up again.
     */
    public View findCachedViewById(final int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            final View root = this.getView();
            if (root != null) {
                view = root.findViewById(i);
                this._$_findViewCache.put(Integer.valueOf(i), view);
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(
            final LayoutInflater layoutInflater,
            final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_details_font_size, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override  // androidx.fragment.app.Fragment
    public void onViewCreated(View view, final Bundle bundle) {
        final Toolbar toolbar = view.getRootView().findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitle(getString(R.string.details_font_size));
        }
        // Force dark is only touched where the WebView supports it; elsewhere the WebView keeps
        // its own setting.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            final Resources resources = getResources();
            // Match the WebView's dark mode to the night mode of the configuration
            int i = resources.getConfiguration().uiMode & 48;
            // The mask keeps the night-mode bits: 16 turns force dark off, 32 turns it on, and any
            // other value leaves the setting unchanged.
            if (i != 16) {
                if (i == 32) {
                    final WebView webView = (WebView) findCachedViewById(R.id.details_wv);
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
            } else {
                final WebView webView = (WebView) findCachedViewById(R.id.details_wv);
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            }
        }
        ((WebView) findCachedViewById(R.id.details_wv)).setBackgroundColor(-7829368);
        final WebView webView2 = (WebView) findCachedViewById(R.id.details_wv);
        final WebSettings webSettings = webView2.getSettings();
        final WebSettings.LayoutAlgorithm textAutoSizing = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
        // Zoom gestures are enabled but the on-screen zoom buttons are hidden, and text autosizing
        // lets the layout scale text for readability.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(textAutoSizing);
        webSettings.setDisplayZoomControls(false);
        // Captured once, before any size is applied, so every later size is this base plus an
        // offset rather than a running total. For example, a base of 16 with an offset of 2 gives
        // 18, and picking another index recomputes from 16.
        final int defaultFontSize = webSettings.getDefaultFontSize();
        ((WebView) findCachedViewById(R.id.details_wv)).loadDataWithBaseURL(null, "<!DOCTYPE html><head></head><body>" + "<p style=\"word-wrap: break-word;\"><strong>" + "[IN THE SAN FRANCISCO BAY AREA - SOLANO CO]</strong><br />" + "NO TRAFFIC RESTRICTIONS ARE REPORTED FOR THIS AREA. <br /><br />" + "<strong>[IN THE NORTHERN CALIFORNIA AREA & SIERRA NEVADA]</strong><br />" + "NO TRAFFIC RESTRICTIONS ARE REPORTED FOR THIS AREA. <br /><br />" + "<p><em>" + "Information last reported:<br /></em></p>" + "</p></body></html>", "text/HTML", "UTF-8", null);
        // Both arrays are indexed by the same slider position, so they must have matching lengths
        // that cover the slider's range.
        final String[] sizeLabel = getResources().getStringArray(R.array.font_size_label);
        final int[] sizeValue = getResources().getIntArray(R.array.font_size_value);
        final Context context = requireContext();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Index 1 is used when nothing is stored; a stored index must be a valid position in both
        // arrays.
        int i2 = 1;
        if (null != preferences) {
            i2 = preferences.getInt("details_font_size", 1);
        }
        final WebView webView3 = (WebView) findCachedViewById(R.id.details_wv);
        final WebSettings webSettings3 = webView3.getSettings();
        webSettings3.setDefaultFontSize(defaultFontSize + sizeValue[i2]);
        final TextView textView = (TextView) findCachedViewById(R.id.size_tv);

        textView.setText(sizeLabel[i2]);
        final Slider slider = (Slider) findCachedViewById(R.id.size_slider);
        // Set before the listener is added, so restoring the saved value does not trigger a
        // preferences write.
        slider.setValue(i2);
        ((Slider) findCachedViewById(R.id.size_slider)).addOnChangeListener(new Slider.OnChangeListener() {

            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // The float value is truncated to an int index, so this relies on the slider
                // stepping in whole numbers.
                final int i = (int) value;
                final WebView webView = (WebView) findCachedViewById(R.id.details_wv);
                final WebSettings webSettings = webView.getSettings();
                webSettings.setDefaultFontSize(defaultFontSize + sizeValue[i]);
                final TextView textView = (TextView) findCachedViewById(R.id.size_tv);
                textView.setText(sizeLabel[i]);
                final Context context = requireContext();

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so this can run on every change without blocking the UI.
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putInt("details_font_size", i);
                edit.apply();
            }
        });
        final TextView textView2 = (TextView) findCachedViewById(R.id.small_tv);
        // The two end labels are sized with the first and last offsets of the array, matching the
        // slider's two extremes.
        AdsUtil.setFontSize(textView2, sizeValue[0]);
        final TextView textView3 = (TextView) findCachedViewById(R.id.large_tv);
        AdsUtil.setFontSize(textView3, sizeValue[sizeValue.length - 1]);
    }
}
