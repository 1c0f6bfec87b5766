package app.alert.details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.alert.data.Alert;
import app.highways.viewmodel.HighwayViewModel;
import app.incidents.IncidentViewModel;

import com.teldarix.calroadreport.R;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.anko.AsyncKt;

/**
 * Screen for creating or editing one alert. With a null alert the form keeps its defaults, and
 * save or delete only leave the screen without touching any data.
 */
public final class AlertDetailsFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;
    public Alert alert;
    /**
     * All three view models come from the activity's store, so they outlive this fragment and are
     * shared with other fragments of the same activity that ask for the same class.
     */
    public final Lazy viewModel =
            FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AlertsViewModel.class), new ActivityStoreGetter(0, this),
                    new ActivityFactoryGetter(0, this));

    /**
     * Maps a view id to the view looked up for it. onDestroyView clears it.
     */
    public HashMap viewCache;
    public final Lazy typeViewModel =
            FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HighwayViewModel.class), new ActivityStoreGetter(1,
                    this), new ActivityFactoryGetter(1, this));
    public final Lazy itemViewModel =
            FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(IncidentViewModel.class), new ActivityStoreGetter(2,
                    this), new ActivityFactoryGetter(2, this));
    public final BackPressCallback backPressCallback = new BackPressCallback();
    public ArrayAdapter<String> highwayAdapter;
    public ArrayAdapter<String> incidentAdapter;

    // Looks up a view of the fragment's root and caches it by id.
    public View findView(int id) {
        if (viewCache == null) { viewCache = new HashMap(); }
        View view = (View) viewCache.get(id);
        // A null lookup result is cached, but get returns null for it again, so the next call
        // searches the root anew.
        if (view == null) {
            View root = getView();
            // While getView() is null nothing is cached and callers get null.
            if (root == null) { return null; }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    // Copies the form into the alert, hands it to the view model and leaves the screen.
    public final void saveAlert() {
        Alert alert = this.alert;
        if (alert != null) {
            EditText name_et = (EditText) findView(R.id.name_et);
            Intrinsics.checkNotNullExpressionValue(name_et, "name_et");
            alert.name = name_et.getText().toString();
            Spinner type_sp = (Spinner) findView(R.id.type_sp);
            Intrinsics.checkNotNullExpressionValue(type_sp, "type_sp");
            // Position 0 maps to "highway" and any other position to "incident_area". onViewCreated and
            // BackPressCallback use the same mapping, so change all three together.
            String str = type_sp.getSelectedItemPosition() != 0 ? "incident_area" : "highway";
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            alert.type = str;
            Spinner item_sp = (Spinner) findView(R.id.item_sp);
            Intrinsics.checkNotNullExpressionValue(item_sp, "item_sp");
            String item = Objects.toString(item_sp.getSelectedItem(), alert.item);
            Intrinsics.checkNotNullParameter(item, "<set-?>");
            alert.item = item;
            // Saving always clears keywords and resets hash to 0, whatever they held before.
            Intrinsics.checkNotNullParameter("", "<set-?>");
            alert.keywords = "";
            alert.hash = 0;
            AlertsViewModel alertsViewModel = (AlertsViewModel) this.viewModel.getValue();
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            Objects.requireNonNull(alertsViewModel);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(alert, "alert");
            // The action receives this same alert object, already updated from the form.
            AsyncKt.doAsync(alertsViewModel, null, new EnableAlertAction(alertsViewModel,
                    alert, context));
        }
        // Every exit path (save, discard, delete, plain back) calls backPressCallback.remove()
        // before onBackPressed. New exits should keep this order.
        this.backPressCallback.remove();
        requireActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                  Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_alert_details, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        // Cached views belong to the old root. Clearing the cache makes findView look them up
        // again in the next root.
        if (hashMap != null) { hashMap.clear(); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        int itemId = menuItem.getItemId();
        // Only save and delete are handled, and false is returned for every item, handled or not.
        if (itemId != R.id.menuDelete) {
            if (itemId == R.id.menuSave) { saveAlert(); }
        } else {
            // Delete first asks for confirmation. The alert is removed only in
            // DeleteConfirmListener; the cancel button just cancels the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.title_confirm_delete);
            builder.setMessage(R.string.msg_confirm_delete_alert);
            builder.setIcon(R.drawable.ic_launcher);
            DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(this);
            builder.setPositiveButton(R.string.menu_delete, deleteConfirmListener);
            CancelClickListener cancelClickListener = CancelClickListener.instance;
            builder.setNegativeButton(R.string.msg_cancel, cancelClickListener);
            builder.create().show();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        int i;
        Intrinsics.checkNotNullParameter(view, "view");
        Alert alert = this.alert;
        String str = alert != null ? alert.name : null;
        if (str == null) {
            str = "";
        }
        // The title depends only on whether the name is non-empty, and the name field is prefilled
        // only in that case.
        if (str.length() > 0) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            Activity activity = getActivity();
            if (activity != null) { activity.setTitle("Edit Alert"); }
            ((EditText) findView(R.id.name_et)).setText(str);
        } else {
            Activity activity2 = getActivity();
            if (activity2 != null) { activity2.setTitle("Create New Alert"); }
        }
        String str2;
        Alert alert2 = this.alert;
        if (alert2 != null) {
            str2 = alert2.type;
        } else {
            str2 = null;
        }
        // Only an exact "incident_area" selects position 1. Null or any other type, including
        // "highway", falls back to position 0.
        if (str2 == null || str2.hashCode() != 1434286042 || !str2.equals("incident_area")) {
            ((Spinner) findView(R.id.type_sp)).setSelection(0);
        } else { ((Spinner) findView(R.id.type_sp)).setSelection(1); }
        ((HighwayViewModel) this.typeViewModel.getValue()).highways.observe(getViewLifecycleOwner(),
                new Observer() {
                    @Override
                    public final void onChanged(Object obj) {
                        String str;
                        int i = 0;
                        List list = (List) obj;
                        // Each new list replaces the adapter, so later type switches pick up the
                        // latest list.
                        highwayAdapter = new ArrayAdapter(requireContext(),
                                android.R.layout.simple_spinner_item, list);
                        ArrayAdapter<String> arrayAdapter = highwayAdapter;
                        if (arrayAdapter != null) {
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        }
                        Spinner spinner = (Spinner) findView(R.id.type_sp);
                        Intrinsics.checkNotNullExpressionValue(spinner, "type_sp");
                        // The adapter goes onto item_sp only while position 0 is selected.
                        // Otherwise it waits in highwayAdapter until the type listener installs
                        // it.
                        if (spinner.getSelectedItemPosition() == 0) {
                            Spinner spinner2 = (Spinner) findView(R.id.item_sp);
                            Intrinsics.checkNotNullExpressionValue(spinner2, "item_sp");
                            spinner2.setAdapter(highwayAdapter);
                            Alert alert = AlertDetailsFragment.this.alert;
                            if (alert != null) {
                                str = alert.item;
                            } else {
                                str = null;
                            }
                            // An empty or missing item keeps the spinner's default selection, and
                            // so does an item not found in the list (indexOf gives -1).
                            if (((str == null || str.length() == 0) ? 1 : i) == 0) {
                                int indexOf = list.indexOf(str);
                                if (indexOf >= 0) {
                                    ((Spinner) findView(R.id.item_sp))
                                            .setSelection(indexOf);
                                }
                            }
                        }
                    }
                });
        ((IncidentViewModel) this.itemViewModel.getValue()).hotSpots.observe(getViewLifecycleOwner(),
                new Observer() {
                    @Override
                    public final void onChanged(Object obj) {
                        String str;
                        int i = 0;
                        List list = (List) obj;
                        incidentAdapter = new ArrayAdapter(requireContext(),
                                android.R.layout.simple_spinner_item, list);
                        ArrayAdapter<String> arrayAdapter = incidentAdapter;
                        if (arrayAdapter != null) {
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        }
                        Spinner spinner = (Spinner) findView(R.id.type_sp);
                        Intrinsics.checkNotNullExpressionValue(spinner, "type_sp");
                        // Mirrors the highway observer, but for type position 1 and
                        // incidentAdapter.
                        if (spinner.getSelectedItemPosition() == 1) {
                            Spinner spinner2 = (Spinner) findView(R.id.item_sp);
                            Intrinsics.checkNotNullExpressionValue(spinner2, "item_sp");
                            spinner2.setAdapter(incidentAdapter);
                            Alert alert = AlertDetailsFragment.this.alert;
                            if (alert != null) {
                                str = alert.item;
                            } else {
                                str = null;
                            }
                            if (((str == null || str.length() == 0) ? 1 : i) == 0) {
                                int indexOf = list.indexOf(str);
                                if (indexOf >= 0) {
                                    ((Spinner) findView(R.id.item_sp))
                                            .setSelection(indexOf);
                                }
                            }
                        }
                    }
                });
        Spinner spinner = (Spinner) findView(R.id.type_sp);
        Intrinsics.checkNotNullExpressionValue(spinner, "type_sp");
        // Switching the type swaps the item list and reselects the alert's item.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                       long j) {
                // i2 stays -1 when no item can be matched, and every such path returns before
                // setSelection.
                int i2 = -1;
                String str = null;
                if (i != 0) {
                    // Positions other than 0 and 1 are ignored.
                    if (i != 1) {
                        return;
                    }
                    AlertDetailsFragment alertDetailsFragment = AlertDetailsFragment.this;
                    // Until the incident list arrives there is nothing to install. The observer
                    // installs it later if position 1 is still selected.
                    if (alertDetailsFragment.incidentAdapter == null) { return; }
                    Spinner spinner = (Spinner) alertDetailsFragment.findView(R.id.item_sp);
                    Intrinsics.checkNotNullExpressionValue(spinner, "item_sp");
                    spinner.setAdapter(alertDetailsFragment.incidentAdapter);
                    Alert alert = alertDetailsFragment.alert;
                    if (alert != null) {
                        str = alert.item;
                    }
                    if (str == null || str.length() == 0) {
                        return;
                    }
                    ArrayAdapter<String> arrayAdapter = alertDetailsFragment.incidentAdapter;
                    if (arrayAdapter != null) {
                        i2 = arrayAdapter.getPosition(str);
                    }
                    if (i2 < 0) { return; }
                } else {
                    AlertDetailsFragment alertDetailsFragment2 = AlertDetailsFragment.this;
                    // Until the highway list arrives there is nothing to install. The observer
                    // installs it later if position 0 is still selected.
                    if (alertDetailsFragment2.highwayAdapter == null) { return; }
                    Spinner spinner2 = (Spinner) alertDetailsFragment2.findView(R.id.item_sp);
                    Intrinsics.checkNotNullExpressionValue(spinner2, "item_sp");
                    spinner2.setAdapter(alertDetailsFragment2.highwayAdapter);
                    Alert alert2 = alertDetailsFragment2.alert;
                    if (alert2 != null) { str = alert2.item; }
                    if (str == null || str.length() == 0) {
                        return;
                    }
                    ArrayAdapter<String> arrayAdapter2 = alertDetailsFragment2.highwayAdapter;
                    if (arrayAdapter2 != null) {
                        i2 = arrayAdapter2.getPosition(str);
                    }
                    if (i2 < 0) { return; }
                }
                ((Spinner) AlertDetailsFragment.this.findView(R.id.item_sp))
                        .setSelection(i2);
            }
        });
        ComponentActivity componentActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(componentActivity, "requireActivity()");
        componentActivity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), this.backPressCallback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_alert_details, menu);
    }

    // On back press, offers to save a new or edited alert before leaving the screen.
    public final class BackPressCallback extends OnBackPressedCallback {
        @Override
        public void handleOnBackPressed() {
            boolean z;
            Alert alert = AlertDetailsFragment.this.alert;
            boolean z2 = true;
            if (alert != null) {
                String str = alert.name;
                EditText name_et = (EditText) AlertDetailsFragment.this.findView(R.id.name_et);
                Intrinsics.checkNotNullExpressionValue(name_et, "name_et");
                if (Intrinsics.areEqual(str, name_et.getText().toString())) {
                    String str2 = alert.type;
                    Spinner type_sp = (Spinner) AlertDetailsFragment.this.findView(R.id.type_sp);
                    Intrinsics.checkNotNullExpressionValue(type_sp, "type_sp");
                    if (Intrinsics.areEqual(str2,
                            type_sp.getSelectedItemPosition() != 0 ? "incident_area" : "highway")) {
                        String str3 = alert.item;
                        Spinner item_sp = (Spinner) AlertDetailsFragment.this.findView(R.id.item_sp);
                        Intrinsics.checkNotNullExpressionValue(item_sp, "item_sp");
                        if (Intrinsics.areEqual(str3, Objects.toString(item_sp.getSelectedItem(), str3))) {
                            z2 = !Intrinsics.areEqual(alert.keywords, "");
                        }
                    }
                }
                // The prompt appears for a new alert (id 0) or when a field differs. With a null
                // alert it never appears.
                if (alert.id == 0) { z2 = true; }
                z = z2;
            } else {
                z = false;
            }
            // Showing the prompt returns without leaving, so the dialog buttons do the leaving.
            // Save goes through saveAlert, which also leaves; discard leaves without writing
            // anything.
            if (z) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AlertDetailsFragment.this.requireContext());
                builder.setTitle("Save Changes?");
                builder.setMessage("Would you like to save changes to this alert?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        saveAlert();
                    }
                };
                builder.setPositiveButton(R.string.msg_save, saveListener);
                DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        backPressCallback.remove();
                        requireActivity().onBackPressed();
                    }
                };
                builder.setNegativeButton(R.string.msg_discard, discardListener);
                builder.create().show();
                return;
            }
            AlertDetailsFragment.this.backPressCallback.remove();
            AlertDetailsFragment.this.requireActivity().onBackPressed();
        }

        public BackPressCallback() {
            super(true);
        }
    }

}
