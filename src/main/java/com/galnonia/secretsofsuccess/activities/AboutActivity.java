/*
 * Shows the about screen. onCreate inflates the layout and then calls setupToolbar, which sets up
 * the toolbar with a back action, fills in the version and support text, and registers the
 * activity as the click listener for three image and text pairs. onClick sends each pair, by view
 * id, to feedback email, the store rating page or app sharing. It vibrates first when vibration is
 * enabled.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {



    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * One catch covers the whole method, so a failure part way leaves the later views unwired and
     * shows a short error toast.
     */
    public void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.about_toolbar);
            toolbar.setTitle(getResources().getString(R.string.activity_about_header));
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrateIfEnabled(AboutActivity.this);
                    finish();
                }
            });
            // Reads versionName for this app's own package. getPackageInfo throws
            // NameNotFoundException when the entry is missing, and the outer catch handles it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = pInfo.versionName;
            final TextView versionTextView = findViewById(R.id.about_version);
            final TextView supportTextView = findViewById(R.id.about_support);
            versionTextView.setText("version: " + appVersion);
            supportTextView.setText(getResources().getString(R.string.about_support));

            // The casts throw ClassCastException if the layout holds another view type for these
            // ids. That ends setup through the catch.
            final ImageView share_image_view = (AppCompatImageView) findViewById(R.id.shareImageViewId);
            final ImageView rate_image_view = (AppCompatImageView) findViewById(R.id.rateImageViewId);
            final ImageView email_image_view = (AppCompatImageView) findViewById(R.id.emailImageViewId);

            final TextView share_text_view = findViewById(R.id.shareTextViewId);
            final TextView rate_text_view = findViewById(R.id.rateTextViewId);
            final TextView email_text_view = findViewById(R.id.emailTextViewId);

            share_text_view.setOnClickListener(this);
            rate_text_view.setOnClickListener(this);
            email_text_view.setOnClickListener(this);

            share_image_view.setOnClickListener(this);
            rate_image_view.setOnClickListener(this);
            email_image_view.setOnClickListener(this);
        } catch (Exception e) {
            AppUtils.showStyledToast(this, getString(R.string.error_msg),  Toast.LENGTH_SHORT);
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.vibrateIfEnabled(this);
        // Each image shares a case with its text label, so tapping either one runs the same
        // action. Ids not listed get only the vibration.
        switch (view.getId()){
            case R.id.emailImageViewId:
            case R.id.emailTextViewId:
                AppUtils.sendFeedbackEmail(this);
                break;
            case R.id.rateImageViewId:
            case R.id.rateTextViewId:
                // The store listing for the app's own package opens only when a network is
                // available. Otherwise a no-network toast is shown instead.
                if (AppUtils.isNetworkAvailable(this)) {
                    AppUtils.openPlayStoreListing(this, "com.galnonia.secretsofsuccess");
                } else {
                    AppUtils.showStyledToast(this, getResources().getString(R.string.no_network_msg), Toast.LENGTH_SHORT);
                }

                break;
            case R.id.shareImageViewId:
            case R.id.shareTextViewId:
                AppUtils.shareApp(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar();

    }
}
