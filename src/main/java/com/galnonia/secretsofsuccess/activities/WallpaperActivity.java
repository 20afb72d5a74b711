/*
 * Lets the user pick a wallpaper and returns the choice to the caller through setResult. Tapping
 * the three-column local grid returns that cell's position under WALLPAPER_POSITION. The Unsplash
 * and Pixabay buttons open OnlinePhotosListActivity with request code 889, and a returned
 * ONLINE_IMAGE_URL is forwarded together with position 98. Each of those two buttons is shown only
 * when its feature flag is on. The progress dialog opened in onCreate is dismissed on a delay by
 * setupGrid, and also when a click finds no network or when a result comes back.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.WallpaperAdapter;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.FeatureFlags;

public class WallpaperActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used as the screen name in the analytics event logged by onClick.
     */
    public final String logTag;
    public MaterialButton unsplashButton, pixabayButton;
    public RelativeLayout rootLayout, sourcesLayout;
    public RecyclerView recyclerView;
    public FrameLayout adContainer;
    public AdView adHelper;
    public FirebaseAnalytics analytics;
    public WallpaperActivity activity;
    public ProgressDialog progressDialog;

    public WallpaperActivity() {
        this.rootLayout = null;
        this.sourcesLayout = null;
        this.recyclerView = null;
        this.activity = null;
        this.logTag = getClass().getSimpleName();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_list_layout);
        try {
            activity = this;
            progressDialog = AppUtils.showProgressDialog(activity);
            analytics = FirebaseAnalytics.getInstance(activity);

            try {
                adContainer = findViewById(R.id.wallpaper_ad_container);
                if (AdManager.adsEnabled) {
                    adHelper = new AdView(activity);
                    // View.post defers the banner setup until after the current onCreate work,
                    // once the container is attached.
                    adContainer.post(() -> AdManager.showBannerAd(activity, adContainer, adHelper));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            Toolbar toolbar = findViewById(R.id.wallpaper_toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar only after setSupportActionBar, so this
            // order is required.
            getSupportActionBar().setTitle(getResources().getString(R.string.select_wallpaper));
            toolbar.setNavigationOnClickListener(
                    v -> onBackPressed());

            rootLayout = findViewById(R.id.wallpaper_root_layout);
            unsplashButton = findViewById(R.id.unsplash_button);
            pixabayButton = findViewById(R.id.pixabay_button);
            sourcesLayout = findViewById(R.id.sources_layout);

            // Both buttons are routed to onClick, which tells them apart by view id.
            unsplashButton.setOnClickListener(this);
            pixabayButton.setOnClickListener(this);

            // Builds the grid and schedules the dialog dismissal before the source buttons are
            // shown or hidden.
            setupGrid();

            if (!FeatureFlags.unsplashEnabled) {
                unsplashButton.setVisibility(View.GONE);
            }
            if (!FeatureFlags.pixabayEnabled) {
                pixabayButton.setVisibility(View.GONE);
            }
            // The sources row is made visible only if at least one flag is on; otherwise it keeps
            // the visibility set in the layout.
            if (FeatureFlags.unsplashEnabled || FeatureFlags.pixabayEnabled) {
                sourcesLayout.setVisibility(View.VISIBLE);
            }

            AdManager.showInterstitialAds(activity, false);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            if (AdManager.adsEnabled) {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(activity, true);
                return;
            }
            finish();
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click counts toward the ad click total, even one with an unmatched id, which then
        // logs an empty source.
        AppUtils.closeKeyboard(activity);
        String source = "";
        AdManager.incrementUserClicks();
        int id = view.getId();
        if (id == R.id.unsplash_button) {
            source = "unsplash";
            openOnlinePhotos(source);
        } else if (id == R.id.pixabay_button) {
            source = "pixabay";
            openOnlinePhotos(source);
        }
        AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "CHOOSE_BG", source);
    }

    public final void openOnlinePhotos(String type) {
        // Offline, no screen opens; the dialog is closed and a snackbar shown instead.
        if (AppUtils.isNetworkAvailable(activity)) {
            Intent intent = new Intent(
                    this,
                    OnlinePhotosListActivity.class);
            intent.putExtra("TYPE", type);
            // 889 must match the request code checked in onActivityResult.
            startActivityForResult(intent, 889);
        } else {
            AppUtils.dismissDialog(progressDialog);
            AppUtils.showSnackbar(rootLayout, recyclerView, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT);
        }
    }

    public final void setupGrid() {
        try {
            recyclerView = findViewById(R.id.wallpaper_grid);
            recyclerView.setLayoutManager(
                    new GridLayoutManager(this, 3));
            WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(activity);
            recyclerView.setAdapter(wallpaperAdapter);
            // A grid tap returns its position and finishes at once.
            wallpaperAdapter.clickListener = position -> {
                Intent intent = new Intent();
                intent.putExtra("WALLPAPER_POSITION", position);
                activity.setResult(RESULT_OK, intent);
                finish();
            };
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
        // The loading dialog's delayed dismissal is posted even if building the grid threw.
        new Handler().postDelayed(() -> AppUtils.dismissDialog(progressDialog), AppUtils.delayMillis);
    }

    @Override
    public final void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent)
    {
        super.onActivityResult(
                requestCode,
                resultCode,
                intent);
        // Only an OK result with data for request 889 is handled.
        if (intent != null && resultCode == RESULT_OK &&
                requestCode == 889)
        {
            try {
                String imageUrl = intent.getStringExtra("ONLINE_IMAGE_URL");
                // A result without a URL sets nothing, and this screen stays open.
                if (imageUrl != null) {
                    AdManager.incrementUserClicks();
                    Intent result = new Intent();
                    result.putExtra("WALLPAPER_POSITION", 98);
                    result.putExtra("ONLINE_IMAGE_URL", imageUrl);
                    activity.setResult(RESULT_OK, result);
                    finish();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.dismissDialog(progressDialog);
            }
        }
        // Runs for every result, whether or not it was handled above.
        AppUtils.dismissDialog(progressDialog);
    }
}
