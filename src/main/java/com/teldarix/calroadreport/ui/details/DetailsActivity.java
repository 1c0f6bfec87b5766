/*
 * Picks one details fragment from the launching intent's extras and puts it in the details
 * container, with the toolbar's Up arrow acting as Back. The fragment is added only on a fresh
 * start, so after recreation the fragment manager keeps the one it restored. The alertID reset
 * runs on every onCreate that carries that extra, in the background through Anko's doAsync.
 */
package com.teldarix.calroadreport.ui.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.alert.details.AlertDetailsFragment;
import app.highways.viewmodel.HighwayDetailsFragment;
import app.incidents.IncidentsFragment;
import app.ui.details.ResetAlertAction;

import com.teldarix.calroadreport.R;

import org.jetbrains.anko.AsyncKt;

/**
 * Hosts one details screen, chosen by the intent extra: "alert" (the alert editor), "highway" (its
 * conditions) or "incidentArea" (its incident list). An "alertID" extra comes from an alert
 * notification and resets that alert.
 */
public final class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Skipped when state is restored, so a recreated activity keeps its restored fragment and
        // that fragment's state instead of getting a fresh one.
        if (savedInstanceState == null) {
            Fragment fragment = null;
            // The extras are tested in this order, so an intent carrying both "alert" and
            // "highway" opens the alert editor.
            if (intent.hasExtra("alert")) {
                AlertDetailsFragment alertFragment = new AlertDetailsFragment();
                alertFragment.alert = intent.getParcelableExtra("alert");
                fragment = alertFragment;
            } else if (intent.hasExtra("highway")) {
                HighwayDetailsFragment highwayFragment = new HighwayDetailsFragment();
                highwayFragment.highway = intent.getParcelableExtra("highway");
                fragment = highwayFragment;
            } else if (intent.hasExtra("incidentArea")) {
                IncidentsFragment incidentsFragment = new IncidentsFragment();
                incidentsFragment.incidentArea = intent.getParcelableExtra("incidentArea");
                fragment = incidentsFragment;
            }
            // With none of the three extras no fragment is added and the container stays empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.details_fragment_view, fragment).commit();
            }
        }
        if (intent.hasExtra("alertID")) {
            // hasExtra only shows the key exists; -1 is what getIntExtra returns when the extra
            // holds no int.
            AsyncKt.doAsync(this, null, new ResetAlertAction(this, intent.getIntExtra("alertID", -1)));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up does exactly what Back does rather than going to a parent activity; returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }
}
