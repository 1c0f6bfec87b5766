/*
 * Builds the favorites screen: a ViewPager2 with one page per name in a comma-separated
 * preference, plus a progress spinner and an error panel driven by a fragment-scoped view model's
 * state. onCreate starts the RestoreSavedState work once per fresh creation. onViewCreated reads
 * the tab names, builds the pages and tab titles from them, and then observes the state. The tab
 * names are kept in a field that both the adapter and the tab titles index.
 */
package com.teldarix.calroadreport.ui.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.favorites.FavoriteHighwaysFragment;
import app.favorites.FavoriteIncidentsFragment;
import app.favorites.FavoriteOtherFragment;
import app.favorites.FavoritesClickListener;
import app.favorites.FavoritesViewModel;
import app.favorites.RestoreSavedState;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.teldarix.calroadreport.R;

import org.jetbrains.anko.AsyncKt;

/**
 * The favorites tabs (highways, incident areas, cameras, other map items) in the order of the
 * favorite_tabs_order preference. On creation it moves the older version's saved favorites into
 * the database, showing progress and, on failure, a retry button.
 */
public final class FavoritesFragment extends Fragment {
  /**
   * The names are separated by ", " to match the split in onViewCreated, and each name becomes one
   * tab title.
   */
  public static final String DEFAULT_ORDER = "Highways, Incidents, Cameras, Others";
  public FavoritesViewModel viewModel;
  /**
   * This is re-read on every view creation, so a changed order preference takes effect the next
   * time the view is built.
   */
  public String[] tabs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = new ViewModelProvider(this).get(FavoritesViewModel.class);
    // Skipped when restoring from saved state, so a configuration change does not start the
    // restore a second time.
    if (savedInstanceState == null) {
      AsyncKt.doAsync(viewModel, null, new RestoreSavedState(viewModel, requireContext()));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    return inflater.inflate(R.layout.fragment_favorites, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    // For example, a stored value of "Cameras, Highways" gives {"Cameras", "Highways"}: two pages,
    // with the camera tab first. A value with no ", " in it gives a single tab named by the whole
    // string.
    tabs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        .getString("favorite_tabs_order", DEFAULT_ORDER).split(", ");
    ViewPager2 pager = view.findViewById(R.id.pager);
    // FragmentStateAdapter(this) ties the pages to this fragment's child fragment manager and
    // lifecycle.
    pager.setAdapter(new FragmentStateAdapter(this) {
      @Override
      public int getItemCount() {
        return tabs.length;
      }

      @Override
      public Fragment createFragment(int position) {
        return createTab(tabs[position]);
      }
    });
    // Each tab shows its raw preference name as its title. attach() must come after setAdapter,
    // because the mediator needs the pager's adapter when it attaches.
    new TabLayoutMediator((TabLayout) view.findViewById(R.id.tabs), pager,
        (tab, position) -> tab.setText(tabs[position])).attach();
    // It is observed with the view lifecycle owner, so onChanged stops once the view is destroyed
    // and requireView() inside the observer finds a view.
    viewModel.state.observe(getViewLifecycleOwner(), new StateObserver(this));
  }

  /** The tab for one name of the order preference; the camera tab is the other-items tab over cameras. */
  public static Fragment createTab(String name) {
    switch (name) {
      case "Highways":
        return new FavoriteHighwaysFragment();
      case "Incidents":
        return new FavoriteIncidentsFragment();
      case "Cameras":
        FavoriteOtherFragment cameras = new FavoriteOtherFragment();
        Bundle args = new Bundle();
        args.putBoolean("cameras", true);
        cameras.setArguments(args);
        return cameras;
      // Any name other than the three above, "Others" or a misspelled name alike, gets the plain
      // other-items tab without the cameras argument.
      default:
        return new FavoriteOtherFragment();
    }
  }

  /** Shows the restore's progress, and its error with a retry button. */
  public static final class StateObserver implements Observer<FavoritesViewModel.UiState> {
    public final FavoritesFragment fragment;

    public StateObserver(FavoritesFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onChanged(FavoritesViewModel.UiState state) {
      View view = fragment.requireView();
      view.findViewById(R.id.progress).setVisibility(state.loading ? View.VISIBLE : View.GONE);
      // Null and "" both count as no error. The text view is still set either way.
      boolean failed = state.errorMessage != null && !state.errorMessage.isEmpty();
      view.findViewById(R.id.error_panel).setVisibility(failed ? View.VISIBLE : View.GONE);
      ((TextView) view.findViewById(R.id.error_tv)).setText(state.errorMessage);
      // A new retry listener is set on every state change and replaces the previous one.
      view.findViewById(R.id.retry_btn).setOnClickListener(new FavoritesClickListener(this));
    }
  }
}
