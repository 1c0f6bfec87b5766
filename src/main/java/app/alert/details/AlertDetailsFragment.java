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
import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;

import app.alert.data.Alert;
import app.highways.viewmodel.HighwayViewModel;
import app.incidents.IncidentViewModel;

import com.teldarix.calroadreport.R;

import f.b.c.k;
import f.m.b.q;
import f.p.t;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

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
    public final g.b viewModel =
            f.i.b.f_2.r(this, g.j.b.j.a(AlertsViewModel.class), new ActivityStoreGetter(0, this),
                    new ActivityFactoryGetter(0, this));

    /**
     * Maps a view id to the view looked up for it. W clears it.
     */
    public HashMap viewCache;
    public final g.b typeViewModel =
            f.i.b.f_2.r(this, g.j.b.j.a(HighwayViewModel.class), new ActivityStoreGetter(1,
                    this), new ActivityFactoryGetter(1, this));
    public final g.b itemViewModel =
            f.i.b.f_2.r(this, g.j.b.j.a(IncidentViewModel.class), new ActivityStoreGetter(2,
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
            View root = J;
            // While J is null nothing is cached and callers get null.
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
            g.j.b.f_2.d(name_et, "name_et");
            alert.name = name_et.getText().toString();
            Spinner type_sp = (Spinner) findView(R.id.type_sp);
            g.j.b.f_2.d(type_sp, "type_sp");
            // Position 0 maps to "highway" and any other position to "incident_area". o0 and
            // BackPressCallback use the same mapping, so change all three together.
            String str = type_sp.getSelectedItemPosition() != 0 ? "incident_area" : "highway";
            g.j.b.f_2.e(str, "<set-?>");
            alert.type = str;
            Spinner item_sp = (Spinner) findView(R.id.item_sp);
            g.j.b.f_2.d(item_sp, "item_sp");
            String obj = item_sp.getSelectedItem().toString();
            g.j.b.f_2.e(obj, "<set-?>");
            alert.item = obj;
            // Saving always clears keywords and resets hash to 0, whatever they held before.
            g.j.b.f_2.e("", "<set-?>");
            alert.keywords = "";
            alert.hash = 0;
            AlertsViewModel alertsViewModel = (AlertsViewModel) this.viewModel.getValue();
            Context context = v0();
            g.j.b.f_2.d(context, "requireContext()");
            Objects.requireNonNull(alertsViewModel);
            g.j.b.f_2.e(context, "context");
            g.j.b.f_2.e(alert, "alert");
            // The action receives this same alert object, already updated from the form.
            h.b.a.b.a(alertsViewModel, null, new EnableAlertAction(alertsViewModel,
                    alert, context), 1);
        }
        // Every exit path (save, discard, delete, plain back) calls b() before onBackPressed. New
        // exits should keep this order.
        this.backPressCallback.b();
        u0().onBackPressed();
    }

    @Override
    public View U(LayoutInflater layoutInflater, ViewGroup viewGroup,
                  Bundle bundle) {
        g.j.b.f_2.e(layoutInflater, "inflater");
        this.D = true;
        q qVar = this.u;
        if (qVar != null) {
            qVar.c(this);
        } else {
            this.E = true;
        }
        A0(true);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_alert_details, viewGroup, false);
    }

    @Override
    public void W() {
        this.H = true;
        HashMap hashMap = this.viewCache;
        // Cached views belong to the old root. Clearing the cache makes findView look them up
        // again in the next root.
        if (hashMap != null) { hashMap.clear(); }
    }

    @Override
    public boolean d0(MenuItem menuItem) {
        g.j.b.f_2.e(menuItem, "item");
        int itemId = menuItem.getItemId();
        // Only save and delete are handled, and false is returned for every item, handled or not.
        if (itemId != R.id.menuDelete) {
            if (itemId == R.id.menuSave) { saveAlert(); }
        } else {
            // Delete first asks for confirmation. The alert is removed only in
            // DeleteConfirmListener; the cancel button just cancels the dialog.
            k.a aVar = new k.a(v0());
            AlertController.b bVar = aVar.a;
            bVar.e = bVar.a.getText(R.string.title_confirm_delete);
            AlertController.b bVar2 = aVar.a;
            bVar2.g = bVar2.a.getText(R.string.msg_confirm_delete_alert);
            AlertController.b bVar3 = aVar.a;
            bVar3.c = R.drawable.ic_launcher;
            DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(this);
            bVar3.h = bVar3.a.getText(R.string.menu_delete);
            AlertController.b bVar4 = aVar.a;
            bVar4.i = deleteConfirmListener;
            CancelClickListener cancelClickListener = CancelClickListener.instance;
            bVar4.j = bVar4.a.getText(R.string.msg_cancel);
            aVar.a.k = cancelClickListener;
            aVar.a().show();
        }
        return false;
    }

    @Override
    public void o0(View view, Bundle bundle) {
        int i;
        g.j.b.f_2.e(view, "view");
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
            Activity activity = l();
            if (activity != null) { activity.setTitle("Edit Alert"); }
            ((EditText) findView(R.id.name_et)).setText(str);
        } else {
            Activity activity2 = l();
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
        ((HighwayViewModel) this.typeViewModel.getValue()).highways.f(E(),
                new t() {
                    @Override
                    public final void a(Object obj) {
                        String str;
                        int i = 0;
                        List list = (List) obj;
                        // Each new list replaces the adapter, so later type switches pick up the
                        // latest list.
                        highwayAdapter = new ArrayAdapter(v0(),
                                17367048, list);
                        ArrayAdapter<String> arrayAdapter = highwayAdapter;
                        if (arrayAdapter != null) {
                            arrayAdapter.setDropDownViewResource(17367049);
                        }
                        Spinner spinner = (Spinner) findView(R.id.type_sp);
                        g.j.b.f_2.d(spinner, "type_sp");
                        // The adapter goes onto item_sp only while position 0 is selected.
                        // Otherwise it waits in highwayAdapter until the type listener installs
                        // it.
                        if (spinner.getSelectedItemPosition() == 0) {
                            Spinner spinner2 = (Spinner) findView(R.id.item_sp);
                            g.j.b.f_2.d(spinner2, "item_sp");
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
        ((IncidentViewModel) this.itemViewModel.getValue()).hotSpots.f(E(),
                new t() {
                    @Override
                    public final void a(Object obj) {
                        String str;
                        int i = 0;
                        List list = (List) obj;
                        incidentAdapter = new ArrayAdapter(v0(),
                                17367048, list);
                        ArrayAdapter<String> arrayAdapter = incidentAdapter;
                        if (arrayAdapter != null) {
                            arrayAdapter.setDropDownViewResource(17367049);
                        }
                        Spinner spinner = (Spinner) findView(R.id.type_sp);
                        g.j.b.f_2.d(spinner, "type_sp");
                        // Mirrors the highway observer, but for type position 1 and
                        // incidentAdapter.
                        if (spinner.getSelectedItemPosition() == 1) {
                            Spinner spinner2 = (Spinner) findView(R.id.item_sp);
                            g.j.b.f_2.d(spinner2, "item_sp");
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
        g.j.b.f_2.d(spinner, "type_sp");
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
                    g.j.b.f_2.d(spinner, "item_sp");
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
                    g.j.b.f_2.d(spinner2, "item_sp");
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
        ComponentActivity componentActivity = u0();
        g.j.b.f_2.d(componentActivity, "requireActivity()");
        componentActivity.j_2.a(E(), this.backPressCallback);
    }

    @Override
    public void T(Menu menu, MenuInflater menuInflater) {
        g.j.b.f_2.e(menu, "menu");
        g.j.b.f_2.e(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_alert_details, menu);
    }

    // On back press, offers to save a new alert before leaving the screen.
    public final class BackPressCallback extends f.a.b {
        @Override
        public void a() {
            boolean z;
            Alert alert = AlertDetailsFragment.this.alert;
            boolean z2 = false;
            if (alert != null) {
                String str = alert.name;
                EditText name_et = (EditText) AlertDetailsFragment.this.findView(R.id.name_et);
                g.j.b.f_2.d(name_et, "name_et");
                if (g.j.b.f_2.a(str, name_et.getText().toString())) {
                    String str2 = alert.type;
                    Spinner type_sp = (Spinner) AlertDetailsFragment.this.findView(R.id.type_sp);
                    g.j.b.f_2.d(type_sp, "type_sp");
                    if (g.j.b.f_2.a(str2,
                            type_sp.getSelectedItemPosition() != 0 ? "incident_area" : "highway")) {
                        String str3 = alert.item;
                        Spinner item_sp = (Spinner) AlertDetailsFragment.this.findView(R.id.item_sp);
                        g.j.b.f_2.d(item_sp, "item_sp");
                        if (g.j.b.f_2.a(str3, item_sp.getSelectedItem().toString())) {
                            g.j.b.f_2.a(alert.keywords, "");
                        }
                    }
                }
                // The prompt depends only on alert.id being 0. With a null alert it never appears.
                if (alert.id == 0) { z2 = true; }
                z = z2;
            } else {
                z = false;
            }
            // Showing the prompt returns without leaving, so the dialog buttons do the leaving.
            // Save goes through saveAlert, which also leaves; discard leaves without writing
            // anything.
            if (z) {
                k.a aVar = new k.a(AlertDetailsFragment.this.v0());
                AlertController.b bVar = aVar.a;
                bVar.e = "Save Changes?";
                bVar.g = "Would you like to save changes to this alert?";
                bVar.c = android.R.drawable.ic_dialog_alert;
                DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        saveAlert();
                    }
                };
                AlertController.b bVar2 = aVar.a;
                bVar2.h = bVar2.a.getText(R.string.msg_save);
                AlertController.b bVar3 = aVar.a;
                bVar3.i = saveListener;
                DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        backPressCallback.b();
                        u0().onBackPressed();
                    }
                };
                AlertController.b bVar4 = aVar.a;
                bVar4.j = bVar4.a.getText(R.string.msg_discard);
                aVar.a.k = discardListener;
                aVar.a().show();
                return;
            }
            AlertDetailsFragment.this.backPressCallback.b();
            AlertDetailsFragment.this.u0().onBackPressed();
        }

        public BackPressCallback() {
            super(true);
        }
    }

}
