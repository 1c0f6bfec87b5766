/*
 * Hosts the settings screen. It sets the layout's toolbar as the action bar with an up arrow, and
 * adds a SettingsFragment under a tag unless one already exists. Up navigation behaves like the
 * back button.
 */
package com.teldarix.calroadreport.ui.preferences;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.settings.SettingsFragment;

import com.teldarix.calroadreport.R;

public final class PreferencesActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_preferences);
    View toolbarView = this.findViewById(R.id.toolbar);
    Toolbar toolbar = (Toolbar)toolbarView;
    this.getDelegate().setSupportActionBar(toolbar);
    ActionBar actionBar = this.getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    actionBar = this.getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // After recreation, such as a rotation, the fragment manager restores the tagged fragment, so
    // this check avoids adding a second copy.
    if(this.getSupportFragmentManager().findFragmentByTag("preferences_fragment") == null) {
      FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.preferences_container, new SettingsFragment(), "preferences_fragment");
      transaction.commit();
    }

  }

  @Override
  public boolean onSupportNavigateUp() {
    this.onBackPressed();
    return true;
  }
}
