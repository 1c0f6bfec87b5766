/*
 * Builds the highway list screen: a RecyclerView adapter fed by the view model's filtered
 * highways, a search box that pushes every edit into the filter, and a swipe-refresh spinner and
 * error text driven by the view model's UI state. Opening details, adding a favorite and
 * refreshing run through Anko's doAsync. Removing a favorite is called directly on the view model.
 * Each view creation starts one refresh.
 */
package com.teldarix.calroadreport.ui.highways;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.highways.viewmodel.AddFavoriteAction;
import app.highways.viewmodel.HighwayListAdapter;
import app.highways.viewmodel.HighwayViewModel;
import app.highways.viewmodel.OpenDetailsAction;
import app.highways.viewmodel.RefreshHighwaysAction;
import app.highways.viewmodel.ViewModelFactorySupplier;
import app.highways.viewmodel.ViewModelStoreSupplier;

import com.teldarix.calroadreport.R;


import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.anko.AsyncKt;

/**
 * All highways, filtered by the search box. The list is refreshed from the route chart when the
 * view is created and on pull-to-refresh; the star toggles a favorite and a tap opens the details.
 */
public final class HighwaysFragment extends Fragment {
  public static final int NO_FLAG = 0;
  /**
   * A new adapter is made on each onViewCreated, so the field always belongs to the current view's
   * list.
   */
  public HighwayListAdapter adapter;
  /** Activity-scoped, shared with the other highway screens of the activity. */
  public final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this,
      Reflection.getOrCreateKotlinClass(HighwayViewModel.class),
      new ViewModelStoreSupplier(this),
      new ViewModelFactorySupplier(this));

  /**
   * The first call creates or fetches the view model through the lazy, and later calls return that
   * same instance.
   */
  public final HighwayViewModel getViewModel() {
    return (HighwayViewModel) viewModelLazy.getValue();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    return inflater.inflate(R.layout.fragment_highways, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    final HighwayViewModel vm = getViewModel();
    RecyclerView list = view.findViewById(R.id.highways_list);
    adapter = new HighwayListAdapter(requireContext(), null);
    list.setAdapter(adapter);
    list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));
    // The handlers return Unit.INSTANCE because the adapter takes Kotlin function types, whose
    // Java lambdas must yield Unit.
    adapter.clickHandler = highway -> {
      // Looks the highway up again by id, so the details get its stored state.
      AsyncKt.doAsync(this, null, new OpenDetailsAction(this, highway.id));
      return Unit.INSTANCE;
    };
    adapter.favoriteClickListener = highway -> {
      // The star acts on the flag the row was bound with: a favorite is removed, and anything else
      // is added.
      if (highway.isFavorite) {
        vm.removeFavorite(highway);
      } else {
        AsyncKt.doAsync(vm, null, new AddFavoriteAction(vm, highway));
      }
      return Unit.INSTANCE;
    };
    // The adapter is updated only through this observer, so filtering and refreshing reach the
    // list by changing filteredHighways.
    vm.filteredHighways.observe(getViewLifecycleOwner(), adapter::setHighways);

    ((EditText) view.findViewById(R.id.search_et)).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after every edit with the full current text; an emptied box passes "".
        vm.applyFilter(s.toString());
      }
    });

    final SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh);
    final TextView error = view.findViewById(R.id.error_tv);
    vm.uiState.observe(getViewLifecycleOwner(), state -> {
      refresh.setRefreshing(state.loading);
      // Null and "" both hide the error text. A non-empty message is shown whether or not loading
      // is in progress.
      boolean failed = state.errorString != null && !state.errorString.isEmpty();
      error.setText(state.errorString);
      error.setVisibility(failed ? View.VISIBLE : View.GONE);
    });
    // Pull-to-refresh queues the same action as the initial refresh below; the spinner stops only
    // when uiState reports loading as false.
    refresh.setOnRefreshListener(() -> AsyncKt.doAsync(vm, null, new RefreshHighwaysAction(vm)));
    // Refreshes once per view creation, including when the view is rebuilt after a return from the
    // back stack.
    AsyncKt.doAsync(vm, null, new RefreshHighwaysAction(vm));
  }
}
