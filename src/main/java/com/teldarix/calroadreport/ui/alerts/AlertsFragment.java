package com.teldarix.calroadreport.ui.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.data.Alert;
import app.alert.details.AlertListAdapter;
import app.alert.details.AlertsViewModel;
import app.alert.details.DisableAlertAction;
import app.alert.details.RemoveAlertAction;
import app.alert.details.RemoveAlertsAction;
import app.alert.details.UpdateAlertAction;
import app.ui.touch.SwipeDeleteCallback;

import com.google.android.material.snackbar.Snackbar;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.data.AlertManager;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.anko.AsyncKt;

/**
 * The alerts list (drawer item nav_alerts). The top switch turns all alert checks on or off
 * ("alertsEnabled"), each row's switch one alert. Tapping a row or Add opens the alert editor. A
 * long press or the Reorder item shows the drag handles; the new order is saved on drop. A swipe
 * deletes an alert, with an undo.
 */
public final class AlertsFragment extends Fragment {
  public AlertsViewModel viewModel;
  public AlertListAdapter adapter;
  public List<Alert> alerts = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    return inflater.inflate(R.layout.fragment_alerts, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    viewModel = new ViewModelProvider(requireActivity()).get(AlertsViewModel.class);
    RecyclerView list = view.findViewById(R.id.alerts_list);
    ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeDeleteCallback(requireContext()) {
      // Drags start from the row's handle in reorder mode.
      @Override
      public boolean isLongPressDragEnabled() {
        return false;
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        deleteAlert(alerts.get(viewHolder.getAdapterPosition()));
      }

      @Override
      public void onItemDropped(int fromPosition, int toPosition) {
        moveAlert(fromPosition, toPosition);
      }
    });
    touchHelper.attachToRecyclerView(list);
    adapter = new AlertListAdapter(requireContext(), touchHelper);
    adapter.alerts = alerts;
    adapter.switchesEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
        .getBoolean("alertsEnabled", true);
    adapter.onItemClick = alert -> {
      openAlert(alert);
      return Unit.INSTANCE;
    };
    adapter.onItemLongClick = alert -> {
      setReorderMode(true);
      return Unit.INSTANCE;
    };
    adapter.onSwitchToggled = (alert, on) -> {
      // Only a change of the alert is saved.
      if ((alert.state != 0) != on) {
        alert.state = on ? 1 : 0;
        AsyncKt.doAsync(viewModel, null, new DisableAlertAction(viewModel, alert, requireContext()));
      }
      return Unit.INSTANCE;
    };
    list.setAdapter(adapter);
    list.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

    SwitchCompat enabledSwitch = view.findViewById(R.id.alerts_sw);
    enabledSwitch.setChecked(adapter.switchesEnabled);
    enabledSwitch.setOnCheckedChangeListener((button, on) -> {
      PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
          .putBoolean("alertsEnabled", on).apply();
      adapter.switchesEnabled = on;
      adapter.notifyDataSetChanged();
      // Schedules the checks, or cancels them and their notifications.
      AlertManager.instance.ensureInitialized(requireContext());
    });
    view.findViewById(R.id.add_fab).setOnClickListener(v -> openAlert(new Alert()));

    viewModel.alertsLiveData.observe(getViewLifecycleOwner(), items -> {
      alerts = new ArrayList<>(items);
      adapter.alerts = alerts;
      adapter.notifyDataSetChanged();
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_alerts, menu);
    if (adapter != null && adapter.reorderMode) {
      menu.findItem(R.id.menuReorder).setTitle(R.string.alerts_done);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menuReorder) {
      setReorderMode(!adapter.reorderMode);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void setReorderMode(boolean on) {
    adapter.reorderMode = on;
    adapter.notifyDataSetChanged();
    requireActivity().invalidateOptionsMenu();
  }

  // The editor runs in DetailsActivity; a new Alert has id 0, which the editor saves as new.
  public void openAlert(Alert alert) {
    startActivity(new Intent(requireContext(), DetailsActivity.class).putExtra("alert", alert));
  }

  // Moves the alert in the list, numbers every alert by its place and saves them all.
  public void moveAlert(int from, int to) {
    if (from < 0 || to < 0) {
      return;
    }
    alerts.add(to, alerts.remove(from));
    for (int i = 0; i < alerts.size(); i++) {
      alerts.get(i).index = i;
    }
    AsyncKt.doAsync(viewModel, null, new RemoveAlertsAction(viewModel, new ArrayList<>(alerts), requireContext()));
  }

  public void deleteAlert(Alert alert) {
    int oldIndex = alert.index;
    Context context = requireContext();
    AsyncKt.doAsync(viewModel, null, new RemoveAlertAction(viewModel, alert, context));
    Snackbar.make(requireView(), getString(R.string.msg_alert_deleted, alert.name), Snackbar.LENGTH_LONG)
        .setAction(R.string.alerts_undo, v ->
            AsyncKt.doAsync(viewModel, null, new UpdateAlertAction(viewModel, alert, oldIndex, context)))
        .show();
  }
}
