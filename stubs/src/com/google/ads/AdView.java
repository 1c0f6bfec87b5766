// Stand-in for the legacy AdMob SDK's com.google.ads.AdView (not served by any registry): an empty
// banner that loads and shows nothing.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void stopLoading() {
    }
}
