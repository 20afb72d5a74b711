package com.galnonia.secretsofsuccess.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.b_2;
import com.bumptech.glide.n_2;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.QuoteImage;

import ads.BannerAd;

import base.BaseActivity;

import cache.CachePolicy;

import executors.ExecutorProvider;

import handlers.DownloadImageTarget;
import handlers.PopupMenuClickListener;
import handlers.QuoteImagePagerAdapter;
import handlers.QuoteImageTask;
import handlers.QuotePageChangeListener;
import handlers.ReloadImageListener;

import java.util.ArrayList;

import helpers.AdManager;
import helpers.AppConfig;
import helpers.AppUtils;
import helpers.DataManager;

/**
 * Swipeable pager over MainActivity.imageQuotes that opens at the STORY_POS index. Favourite,
 * download and reload act on the quote at storyPosition.
 */
public class DetailQuoteImageActivity extends BaseActivity implements View.OnClickListener {
    public DetailQuoteImageActivity activity = null;
    public Dialog progressDialog = null;

    public DataManager dataManager = null;

    public RelativeLayout rootLayout;
    public LinearLayout snackContainer = null;
    public ViewPager viewPager = null;
    public boolean showSwipeToast = false;
    public AppCompatImageView backButton;
    public AppCompatImageView reloadButton;
    public AppCompatImageView favouriteIcon;
    public AppCompatImageView menuButton;
    public LinearLayout favouriteButton;
    public LinearLayout downloadButton;
    public LinearLayout shareButton;
    public LinearLayout leftButton;
    public LinearLayout rightButton;
    public FirebaseAnalytics analytics;
    public String pendingUrl = "";
    public String serveUrl = "";
    /**
     * Index into MainActivity.imageQuotes, taken from STORY_POS (default 0). It must be within
     * that list, because get(storyPosition) is called without a bounds check.
     */
    public int storyPosition;
    public boolean isEnabled = false;
    public boolean fromNotification = false;

    public FrameLayout adContainer;

    public BannerAd adHelper;

    public final String className = getClass().getSimpleName();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_detail_image_story);

        // Setup is split into separate try blocks so that a failure in ads or intent reading still
        // lets the views below get wired.
        try {
            activity = this;
            progressDialog = AppUtils.createProgressDialog(this);
            AppUtils.applyWindowSettings(this);
            analytics = FirebaseAnalytics.getInstance(this);

            try {
                adContainer = findViewById(R.id.adContainer);
                // The banner is created only when ads are on. Otherwise adHelper stays null, and
                // onPause, onResume and onDestroy check for that.
                if (AdManager.adsEnabled) {
                    adHelper = new BannerAd(this);
                    // post() defers the task until the container's message queue runs it, after
                    // onCreate returns, rather than running it inline.
                    adContainer.post(new QuoteImageTask(this,2));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            final Intent intent = getIntent();
            storyPosition = intent.getIntExtra("STORY_POS", 0);
            // getStringExtra gives null for a missing key. The hasExtra checks keep
            // fromNotification false and serveUrl non-null when the extras are absent.
            fromNotification = intent.hasExtra("IS_FROM_NOTIFICATION") ? intent.getBooleanExtra("IS_FROM_NOTIFICATION", false) : false;
            serveUrl = intent.hasExtra("SERVE_URL") ? intent.getStringExtra("SERVE_URL") : "";

            dataManager = DataManager.getInstance(getApplicationContext());
            showSwipeToast = dataManager.getBoolean("KEY_SWIPE_QUOTE_TOAST");
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }

        try {
            rootLayout = findViewById(R.id.rootLayout);
            snackContainer = findViewById(R.id.snackContainer);

            backButton = findViewById(R.id.backButton);
            menuButton = findViewById(R.id.menuButton);
            reloadButton = findViewById(R.id.reloadButton);
            favouriteIcon = findViewById(R.id.favIcon);
            AppCompatImageView downloadIcon = findViewById(R.id.downloadIcon);
            AppCompatImageView shareIcon = findViewById(R.id.shareIcon);
            AppCompatImageView rightIcon = findViewById(R.id.rightIcon);
            AppCompatImageView leftIcon = findViewById(R.id.leftIcon);

            favouriteButton = findViewById(R.id.favouriteButton);
            downloadButton = findViewById(R.id.downloadButton);
            shareButton = findViewById(R.id.shareButton);
            leftButton = findViewById(R.id.leftButton);
            rightButton = findViewById(R.id.rightButton);

            favouriteButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            reloadButton.setOnClickListener(this);

            // This assigns viewPager, which the arrow buttons and reloadImage use later.
            setupViewPager();

            // The tag mirrors the drawable id because toggleFavourite reads the tag, not the
            // image, to decide which way to toggle.
            if (MainActivity.imageQuotes != null && MainActivity.imageQuotes.size() > 0) {
                QuoteImage story = MainActivity.imageQuotes.get(storyPosition);
                int icon = dataManager.isFavourite(story) ? R.drawable.vc_favourite : R.drawable.vc_unfavourite;
                favouriteIcon.setImageResource(icon);
                favouriteIcon.setTag(icon);
            }

            // Handler() binds to the main looper here, so the task runs on the UI thread after
            // AppUtils.delayMillis.
            new Handler().postDelayed(new QuoteImageTask(this,0), AppUtils.delayMillis);

            AdManager.loadInterstitial(activity, false);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // With ads off, Back finishes at once. With ads on, this method never calls finish
            // itself.
            if (!AdManager.adsEnabled)
                finish();
            else {
                AdManager.loadInterstitial(this, true);
                AdManager.showInterstitial();
            }
        } catch (Exception e) {
            // Any failure in the ad path still finishes the activity, so Back always leaves.
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.playClickFeedback(this);
            AppUtils.animateView(this, v);

            int action = v.getId();
            String event = "";

            String className = this.className;

            if (action == R.id.favouriteButton) {
                // Each of these three actions shows the interstitial before doing its work.
                AdManager.showInterstitial(); toggleFavourite();
                event = "PIC_FAVOURITE";
            } else if (action == R.id.downloadButton) {
                AdManager.showInterstitial(); downloadImage();
                event = "PIC_DOWNLOAD";
            } else if (action == R.id.shareButton) {
                // Share runs the same downloadImage as Download. Only the logged event differs.
                AdManager.showInterstitial(); downloadImage();
                event = "PIC_SHARE";
            } else if (action == R.id.leftButton) {
                // Left wraps around: from page 0 it goes to the last index, e.g. a list of 5 goes
                // from page 0 to page 4.
                int i = viewPager.getCurrentItem() - 1;
                if (MainActivity.imageQuotes != null && i < 0) {
                    i = (MainActivity.imageQuotes.size() - 1);
                    viewPager.setCurrentItem(i);
                } else
                    viewPager.setCurrentItem(i);
                event = "LEFT_BUTTON";
            } else if (action == R.id.rightButton) {
                // Right wraps around: past the last index it returns to 0, e.g. a list of 5 goes
                // from page 4 to page 0.
                int i = viewPager.getCurrentItem() + 1;
                if (MainActivity.imageQuotes != null && i > MainActivity.imageQuotes.size() - 1) {
                    i = 0;
                    viewPager.setCurrentItem(i);
                } else
                    viewPager.setCurrentItem(i);
                event = "RIGHT_BUTTON";
            } else if (action == R.id.backButton)
                onBackPressed();
            else if(action == R.id.reloadButton) {
                // Reload logs its own event and leaves event empty, so the shared log below skips
                // it.
                reloadImage(); AppUtils.logAnalyticsEvent(analytics, className, "DETAIL_IMAGE_QUOTE", "RELOAD IMAGE");
            }
            else if(action == R.id.menuButton) {
                showPopupMenu(v);
            }

            // Back, reload and menu leave event empty, so only the five named button actions are
            // logged here.
            if (!event.isEmpty())
                AppUtils.logAnalyticsEvent(analytics, className, "DETAIL_IMAGE_QUOTE", event);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Requests the download URL of the quote at storyPosition. The result goes to
     * DownloadImageTarget on ExecutorProvider.CALLBACK_EXECUTOR.
     */
    public final void downloadImage() {
        try {
            // A missing or empty list returns before the progress dialog is shown, so no dialog is
            // left open.
            if (MainActivity.imageQuotes == null || MainActivity.imageQuotes.size() == 0)
                return;
            progressDialog.show();
            // The count goes up before the request starts, so it counts attempts, including ones
            // that later fail.
            AdManager.downloadCount++;
            String path = AppUtils.getDownloadUrl(MainActivity.imageQuotes.get(storyPosition).getP());

            com.bumptech.glide.n_2 request = b_2.e(activity).g().T(path);
            request.N(new DownloadImageTarget(this, 0), null, request, ExecutorProvider.CALLBACK_EXECUTOR);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    public final void reloadImage() {
        try {
            // Each page is looked up by the tag "View" + position, e.g. "View3" for page 3. This
            // relies on the pages being tagged that way.
            View otherView = viewPager.findViewWithTag("View" + viewPager.getCurrentItem());
            AppCompatImageView imageView = otherView.findViewById(R.id.photoView);

            // The target view comes from the visible page (getCurrentItem), but the file name
            // comes from storyPosition.
            if (MainActivity.imageQuotes != null && MainActivity.imageQuotes.get(storyPosition) != null) {
                progressDialog.show();

                String fileName = MainActivity.imageQuotes.get(storyPosition).getP();
                String serveSpecificHD = "";
                if(AppConfig.hdImagesEnabled)
                    serveSpecificHD = AppUtils.getHdSuffix(AppConfig.hdServerPath);

                String imageUrl = AppUtils.getImageUrl(fileName, serveSpecificHD);

                com.bumptech.glide.n_2 builder = (com.bumptech.glide.n_2) b_2.b(this).c(this).t(imageUrl).A(15000);
                builder = (n_2) builder.i(R.drawable.vi_default_image);
                builder = (n_2) builder.r(2131231033);
                ((n_2) builder.W().f(CachePolicy.RELOAD_IMAGE)).O(new ReloadImageListener(0, this)).M(imageView);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * The direction comes from the icon tag, not from storage. A vc_favourite tag means remove;
     * any other tag, or none, means add.
     */
    public final void toggleFavourite() {
        try {
            if (MainActivity.imageQuotes == null || MainActivity.imageQuotes.size() == 0)
                return;
            QuoteImage story = MainActivity.imageQuotes.get(storyPosition);
            String status = "0";

            if (favouriteIcon != null && favouriteIcon.getTag() != null && (int) favouriteIcon.getTag() == R.drawable.vc_favourite)
                status = "0";
            else
                status = "1";

            String className = this.className;
            if (status.equals("1")) {
                dataManager.addFavourite(story);
                AppUtils.logAnalyticsEvent(analytics, className, "DETAIL_IMAGE_QUOTE", "ADDED_FAV");
            } else {
                // A failure while removing is only logged. The snackbar and icon below still
                // switch to the unfavourite state.
                try {
                    ArrayList favourites = dataManager.getFavourites();
                    if (favourites != null) {
                        // ArrayList.remove(Object) matches by equals, and leaves the list
                        // unchanged if the story is not in it.
                        favourites.remove(story);
                        dataManager.saveFavourites(favourites);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                AppUtils.logAnalyticsEvent(analytics, className, "DETAIL_IMAGE_QUOTE", "REMOVED_FAV");
            }
            String msg = status.equals("1") ? getString(R.string.str_pic_added_to_fav) :
                    getString(R.string.str_pic_removed_from_fav);
            AppUtils.showSnackbar(rootLayout, snackContainer, msg, Snackbar.LENGTH_SHORT);

            // The tag is updated together with the icon so that the next toggle reads the new
            // state.
            if (status.equals("1")) {
                favouriteIcon.setImageResource(R.drawable.vc_favourite);
                favouriteIcon.setTag(R.drawable.vc_favourite);

                AppUtils.onFavouriteAdded(this, dataManager, progressDialog, analytics);
            } else {
                favouriteIcon.setImageResource(R.drawable.vc_unfavourite);
                favouriteIcon.setTag(R.drawable.vc_unfavourite);
            }
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * The adapter must be set before setCurrentItem, or the opening page cannot be selected.
     */
    public final void setupViewPager() {
        try {
            viewPager = findViewById(R.id.viewPager);
            QuoteImagePagerAdapter viewPagerAdapter = new QuoteImagePagerAdapter(this);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(storyPosition);

            // Register the page change listener on the pager's listener list
            QuotePageChangeListener pageChangeListener = new QuotePageChangeListener(this, 0);
            // The list is created on first use so that add never hits null.
            if (viewPager.m0 == null) {
                viewPager.m0 = new ArrayList<>();
            }
            // The listener is added after setCurrentItem, so it is not told about the opening
            // page.
            viewPager.m0.add(pageChangeListener);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (adHelper != null)
            adHelper.destroy();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (adHelper != null)
            adHelper.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adHelper != null)
            adHelper.resume();

        // Stored data is reloaded on every resume, not only on creation.
        dataManager.reloadData();

        // The task runs again after AppUtils.delayMillis on every resume.
        new Handler().postDelayed(new QuoteImageTask(this, 1), AppUtils.delayMillis);
    }

    public void showPopupMenu(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, v);

            // Inflate the menu resource
            popupMenu.inflate(R.menu.menu_main);

            // Set item click listener
            popupMenu.setOnMenuItemClickListener(new PopupMenuClickListener(0, this));
            popupMenu.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
