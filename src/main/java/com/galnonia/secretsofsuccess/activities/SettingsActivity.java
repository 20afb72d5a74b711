/*
 * Shows the settings screen: onCreate sets the layout, sets up the toolbar through setupToolbar,
 * then puts a new SettingsFragment into the settings container, which holds the preference
 * controls. The toolbar's navigation button counts a user click for AdManager, vibrates when that
 * is enabled, and finishes the activity.
 */
package com.galnonia.secretsofsuccess.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.fragments.SettingsFragment;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class SettingsActivity extends AppCompatActivity {
    Toolbar toolbar = null;

    public void setupToolbar() {
        // Any failure while finding or styling the toolbar is caught and reported with a short
        // error toast. The screen still opens, but without the styled toolbar or its back handler.
        try {
            this.toolbar = findViewById(R.id.settings_toolbar);
            this.toolbar.setTitle(getResources().getString(R.string.activity_settings_header));
            this.toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(this.toolbar);
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrateIfEnabled(SettingsActivity.this);
                    SettingsActivity.this.finish();
                }
            });
        } catch (Exception e) {
            AppUtils.showStyledToast(SettingsActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        // replace removes any fragment already in the container, such as one restored after
        // recreation, before adding the new one, so only one SettingsFragment is shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings_container, new SettingsFragment());
        transaction.commit();
    }
}
