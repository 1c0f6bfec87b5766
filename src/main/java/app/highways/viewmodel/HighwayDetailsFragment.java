/*
 * Fragment that shows one highway's condition report in a web view, with pull-to-refresh, an error
 * panel with retry and cancel buttons, and an options menu for alerts, favorites, refresh and
 * sharing. The highway and its last details are kept in a HighwayViewModel held in the host
 * activity's store. onViewCreated either takes the model's selected highway or writes its own into
 * it, then shows cached details or starts a load. loadHighwayDetails runs PostResultAction in the
 * background with a fresh LiveData, and its observer shows the result, caches it in the model and
 * stops the spinner. Views are found through a per-id cache that onDestroyView empties.
 */
package app.highways.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alert.data.Alert;
import app.highway.db.Highway;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;

import org.jetbrains.anko.AsyncKt;

import java.util.HashMap;
import java.util.Objects;

public final class HighwayDetailsFragment extends Fragment {
    public static final int DEFAULT_POSITION;
    /**
     * Set in onCreateOptionsMenu; while it is null, updateFavoriteIcon does nothing.
     */
    public MenuItem favoriteMenuItem;
    /**
     * May be null; when it is null at onViewCreated it is taken from the view model's selected
     * highway, otherwise it becomes that selected highway.
     */
    public Highway highway;
    /**
     * Created on first getViewModel call, using the host activity's store and default factory, so
     * the instance belongs to the activity and lives on after this fragment's view is destroyed.
     */
    public final Lazy viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HighwayViewModel.class), new ViewModelStoreSupplier(this), new ViewModelFactorySupplier(this));
    /**
     * Maps view id to the view found under the fragment root; created lazily and emptied in
     * onDestroyView so views from a destroyed layout are not handed out.
     */
    public HashMap _$_findViewCache;

    static {
        DEFAULT_POSITION = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for the id, or finds it under the root view and caches it; returns
     * null when the fragment has no view. A null result is cached too, but since get then returns
     * null the search simply runs again on the next call.
     */
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final HighwayViewModel getViewModel() {
        return (HighwayViewModel) this.viewModel$delegate.getValue();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_highway_details, menu);
        // The item is kept so later favorite toggles can swap its icon; the icon is set at once
        // from the current highway's state.
        this.favoriteMenuItem = menu.findItem(R.id.menuFavorite);
        updateFavoriteIcon();
    }

    @Override // androidx.fragment.app.Fragment
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        switch (menuItem.getItemId()) {
            case R.id.menuAddAlert:
                Highway highway2 = this.highway;
                String highwayName;
                String title;
                // Builds the alert title from the highway name, e.g. "I-5" gives "I-5 Conditions";
                // with no highway or no name the fixed "Highway Conditions" is used.
                if (highway2 == null || (highwayName = highway2.name) == null || (title = highwayName + " Conditions") == null) {
                    title = "Highway Conditions";
                }
                Highway highway3 = this.highway;
                String alertName = highway3 != null ? highway3.name : null;
                if (alertName == null) {
                    alertName = "";
                }
                // The new alert for this highway goes to the details activity as the "alert"
                // extra; with no highway its name part is the empty string.
                Alert alert = new Alert(0, title, "highway", alertName, "", 0, 0, 0, 192);
                FragmentActivity host = getActivity();
                Intent intent = new Intent(host, DetailsActivity.class);
                intent.putExtra("alert", alert);
                startActivity(intent);
                break;
            case R.id.menuFavorite:
                // Without a highway the favorite item does nothing, and the icon is left as it is.
                if (this.highway == null) {
                    break;
                }
                Highway highway4 = this.highway;
                Intrinsics.checkNotNull(highway4);
                Highway highway5 = this.highway;
                Intrinsics.checkNotNull(highway5);
                // The flag is flipped on the shared highway object first, so updateFavoriteIcon
                // and the branch below both read the new state.
                highway4.isFavorite = !highway5.isFavorite;
                updateFavoriteIcon();
                Highway highway6 = this.highway;
                Intrinsics.checkNotNull(highway6);
                // A highway that is now a favorite is added through AddFavoriteAction on a
                // background thread; one that is no longer a favorite goes through the view
                // model's removeFavorite.
                if (highway6.isFavorite) {
                    HighwayViewModel viewModel2 = getViewModel();
                    Highway highway7 = this.highway;
                    Intrinsics.checkNotNull(highway7);
                    Objects.requireNonNull(viewModel2);
                    Intrinsics.checkNotNullParameter(highway7, "highway");
                    AsyncKt.doAsync(viewModel2, null, new AddFavoriteAction(viewModel2, highway7));
                    break;
                }
                HighwayViewModel viewModel3 = getViewModel();
                Highway highway8 = this.highway;
                Intrinsics.checkNotNull(highway8);
                viewModel3.removeFavorite(highway8);
                break;
            case R.id.menuRefresh:
                // A null highway makes this a no-op, since loadHighwayDetails ignores null.
                loadHighwayDetails(this.highway);
                break;
            case R.id.menuShare:
                Highway highway9 = this.highway;
                // With no highway, StringBuilder appends the text "null", so the subject reads
                // "Current conditions for null".
                String subject = new StringBuilder("Current conditions for ").append(highway9 != null ? highway9.name : null).toString();
                HighwayViewModel.Details details = getViewModel().details;
                // Shares the message of the last details cached in the view model, or a fixed text
                // when nothing has loaded yet.
                String str = details != null ? details.message : null;
                if (str == null) {
                    str = "No information available";
                }
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.SUBJECT", subject);
                intent2.putExtra("android.intent.extra.TEXT", str);
                startActivity(Intent.createChooser(intent2, "Share Highway Info"));
                break;
            default:
                break;
        }
        // Every item is reported as not consumed, including the ones handled above.
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Without this call the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
        return layoutInflater.inflate(R.layout.fragment_highway_details, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        int i;
        Intrinsics.checkNotNullParameter(view, "view");
        // A highway set before the view existed wins and is pushed to the view model; otherwise
        // the one kept in the view model is restored, which may still be null.
        if (this.highway == null) {
            this.highway = getViewModel().selectedHighway;
        } else {
            getViewModel().selectedHighway = this.highway;
        }
        Activity activity = getActivity();
        if (activity != null) {
            StringBuilder sb = new StringBuilder();
            Highway highway2 = this.highway;
            sb.append(highway2 != null ? highway2.name : null);
            sb.append(" Details");
            // Sets the activity title to "<name> Details"; with no highway it reads "null
            // Details".
            activity.setTitle(sb.toString());
        }
        // Dark handling only runs where the WebView supports forced dark.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            Resources resources = getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "resources");
            // uiMode & 48 keeps only the night-mode bits: 16 means night off and 32 night on, and
            // forced dark is set to match. Any other value, such as undefined, leaves the web
            // view's setting unchanged.
            int nightMode = resources.getConfiguration().uiMode & 48;
            if (nightMode == 16) {
                WebView webView = (WebView) findCachedView(R.id.details_wv);
                Intrinsics.checkNotNullExpressionValue(webView, "details_wv");
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            } else if (nightMode == 32) {
                WebView webView2 = (WebView) findCachedView(R.id.details_wv);
                Intrinsics.checkNotNullExpressionValue(webView2, "details_wv");
                WebSettingsCompat.setForceDark(webView2.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }
        ((WebView) findCachedView(R.id.details_wv)).setBackgroundColor(0);
        // The transparent background set above lets the screen's own background show behind the
        // page; the settings below allow pinch zoom without on-screen zoom buttons and let text
        // resize to fit.
        WebView webView3 = (WebView) findCachedView(R.id.details_wv);
        Intrinsics.checkNotNullExpressionValue(webView3, "details_wv");
        WebSettings settings3 = webView3.getSettings();
        settings3.setBuiltInZoomControls(true);
        settings3.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings3.setDisplayZoomControls(false);
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter("details_font_size", "key");
        // The saved details_font_size is an index into the font_size_value array, defaulting to 1
        // when unset or when no preferences are returned.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            i = preferences.getInt("details_font_size", 1);
        } else {
            i = 1;
        }
        int[] intArray = getResources().getIntArray(R.array.font_size_value);
        // The array entry is added to the web view's current default size; e.g. an entry of 2 on a
        // default of 16 gives 18. An index outside the array throws.
        settings3.setDefaultFontSize(settings3.getDefaultFontSize() + intArray[i]);
        ((SwipeRefreshLayout) findCachedView(R.id.swipe_refresh)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Pull-to-refresh reloads the current highway, and the observer stops the spinner
                // when the result arrives.
                HighwayDetailsFragment fragment = HighwayDetailsFragment.this;
                fragment.loadHighwayDetails(fragment.highway);
            }
        });
        ((Button) findCachedView(R.id.retry_btn)).setOnClickListener(new DetailsButtonListener(0, this));
        ((Button) findCachedView(R.id.cancel_btn)).setOnClickListener(new DetailsButtonListener(1, this));
        // Details cached in the view model are shown without a new fetch; a load is started only
        // when none are cached.
        HighwayViewModel.Details details = getViewModel().details;
        if (details != null) {
            showDetails(details);
        } else {
            loadHighwayDetails(this.highway);
        }
    }

    /**
     * Shows the filled star only when a highway exists and is a favorite, the empty star
     * otherwise; does nothing before the menu exists.
     */
    public final void updateFavoriteIcon() {
        Highway highway2 = this.highway;
        if (highway2 == null || !highway2.isFavorite) {
            MenuItem menuItem = this.favoriteMenuItem;
            if (menuItem == null) {
                return;
            }
            menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_star_big_off, null));
            return;
        }
        MenuItem menuItem2 = this.favoriteMenuItem;
        if (menuItem2 == null) {
            return;
        }
        menuItem2.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_star_big_on, null));
    }

    /**
     * An empty status means success: the web view is made visible (0) and the HTML in details is
     * loaded into it. Any other status is error text: the web view is hidden but keeps its space
     * (4), and the error panel shows the status. The error panel is not hidden here;
     * loadHighwayDetails hides it before each fetch.
     */
    public final void showDetails(HighwayViewModel.Details details) {
        if (details.status.length() == 0) {
            WebView webView = (WebView) findCachedView(R.id.details_wv);
            Intrinsics.checkNotNullExpressionValue(webView, "details_wv");
            webView.setVisibility(0);
            ((WebView) findCachedView(R.id.details_wv)).loadDataWithBaseURL(null, details.details, "text/HTML", "UTF-8", null);
            return;
        }
        WebView webView2 = (WebView) findCachedView(R.id.details_wv);
        Intrinsics.checkNotNullExpressionValue(webView2, "details_wv");
        webView2.setVisibility(4);
        ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(R.id.error_layout);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "error_layout");
        constraintLayout.setVisibility(0);
        TextView textView = (TextView) findCachedView(R.id.error_tv);
        Intrinsics.checkNotNullExpressionValue(textView, "error_tv");
        textView.setText(details.status);
    }

    /**
     * Ignores a null highway. Otherwise it hides the error panel (8, gone), starts the refresh
     * spinner and runs PostResultAction on a background thread with a new LiveData, which the
     * observer below watches for the result.
     */
    public final void loadHighwayDetails(Highway highway2) {
        if (highway2 != null) {
            ConstraintLayout constraintLayout = (ConstraintLayout) findCachedView(R.id.error_layout);
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "error_layout");
            constraintLayout.setVisibility(8);
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipe_refresh);
            Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "swipe_refresh");
            swipeRefreshLayout.setRefreshing(true);
            HighwayViewModel viewModel2 = getViewModel();
            Objects.requireNonNull(viewModel2);
            Intrinsics.checkNotNullParameter(highway2, "highway");
            // Each call gets its own LiveData, so an observer only ever sees the result of its own
            // fetch.
            MutableLiveData mutableLiveData = new MutableLiveData();
            AsyncKt.doAsync(viewModel2, null, new PostResultAction(viewModel2, mutableLiveData, highway2));
            // Observing with the view lifecycle owner means results that arrive after the view is
            // destroyed are not delivered to a dead view.
            mutableLiveData.observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    HighwayViewModel.Details details = (HighwayViewModel.Details) o;
                    HighwayDetailsFragment fragment = HighwayDetailsFragment.this;
                    Intrinsics.checkNotNullExpressionValue(details, "highwayDetails");
                    int position = DEFAULT_POSITION;
                    fragment.showDetails(details);
                    // Caching the result in the view model lets a later onViewCreated and the
                    // share action use it without a new fetch.
                    HighwayDetailsFragment.this.getViewModel().details = details;
                    SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) HighwayDetailsFragment.this.findCachedView(R.id.swipe_refresh);
                    Intrinsics.checkNotNullExpressionValue(refreshLayout, "swipe_refresh");
                    // The spinner stops only here, so it keeps spinning until the background task
                    // posts a value.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
