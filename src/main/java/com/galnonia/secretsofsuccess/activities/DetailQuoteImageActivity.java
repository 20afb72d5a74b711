/*
 * Shows the image quotes held in MainActivity.imageQuotes in a swipeable pager. It opens at the
 * position passed in the launching intent, and lets the user mark the current quote as a
 * favourite, save and share it, reload it, step left or right with wrap-around, or open the main
 * menu. The field storyPosition is the shared cursor: onCreate reads it from the intent, the
 * pager's page listener rewrites it on each selection, and downloadImage, reloadImage and
 * toggleFavourite all read the quote at that index. The favourite icon's tag records which
 * drawable is shown, and toggleFavourite reads it to decide between adding and removing. A
 * progress dialog covers startup and each image load, and the banner ad is paused, resumed and
 * destroyed with the activity.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.QuoteImagePagerAdapter;
import com.galnonia.secretsofsuccess.models.QuoteImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.DataManager;

public class DetailQuoteImageActivity extends AppCompatActivity implements View.OnClickListener {
    public DetailQuoteImageActivity activity = null;
    public ProgressDialog progressDialog = null;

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
     * Index into MainActivity.imageQuotes of the quote on screen, kept equal to the pager's
     * current item by the listener in setupViewPager.
     */
    public int storyPosition;
    public boolean isEnabled = false;
    public boolean fromNotification = false;

    public FrameLayout adContainer;

    public AdView adHelper;

    public final String className = getClass().getSimpleName();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_detail_image_story);

        try {
            activity = this;
            // The dialog returned here is dismissed by the delayed post near the end of onCreate,
            // or at once if this block throws.
            progressDialog = AppUtils.showProgressDialog(this);
            AppUtils.setTransparentStatusBar(this);
            analytics = FirebaseAnalytics.getInstance(this);

            // Ad setup has its own try, so a failure here is logged and the intent extras below
            // are still read; posting to adContainer runs showBannerAd from the main thread queue
            // after onCreate returns.
            try {
                adContainer = findViewById(R.id.adContainer);
                if (AdManager.adsEnabled) {
                    adHelper = new AdView(this);
                    adContainer.post(() -> AdManager.showBannerAd(this, adContainer, adHelper));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            final Intent intent = getIntent();
            // A launch without STORY_POS opens at the first quote.
            storyPosition = intent.getIntExtra("STORY_POS", 0);
            fromNotification = intent.hasExtra("IS_FROM_NOTIFICATION") ? intent.getBooleanExtra("IS_FROM_NOTIFICATION", false) : false;
            serveUrl = intent.hasExtra("SERVE_URL") ? intent.getStringExtra("SERVE_URL") : "";

            dataManager = DataManager.getInstance(getApplicationContext());
            showSwipeToast = AppPreferences.getInstance(this).getBoolean("KEY_SWIPE_QUOTE_TOAST", false);
        } catch (Exception e) {
            // The view setup below still runs after this catch, with whatever fields were assigned
            // before the throw.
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

            // The pager is moved to storyPosition before its listener is added, so onPageSelected
            // does not fire for the first page; the icon is set explicitly below for that reason.
            setupViewPager();

            if (MainActivity.imageQuotes != null && MainActivity.imageQuotes.size() > 0) {
                // A STORY_POS past the end of the list throws here, which the outer catch turns
                // into the error snackbar.
                QuoteImage story = MainActivity.imageQuotes.get(storyPosition);
                int icon = dataManager.isFavourite(story) ? R.drawable.vc_favourite : R.drawable.vc_unfavourite;
                favouriteIcon.setImageResource(icon);
                // The tag holds the drawable id so toggleFavourite can tell the shown state
                // without inspecting the drawable.
                favouriteIcon.setTag(icon);
            }

            // The no-argument Handler posts to the current thread's looper, here the main thread,
            // after AppUtils.delayMillis.
            new Handler().postDelayed(() -> AppUtils.dismissDialog(progressDialog), AppUtils.delayMillis);

            AdManager.loadInterstitialAd(activity);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            if (!AdManager.adsEnabled)
                finish();
            else {
                AdManager.showInterstitialAds(this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.vibrateIfEnabled(this);
            AppUtils.bounceView(this, v);

            int action = v.getId();
            String event = "";

            if (action == R.id.favouriteButton) {
                // Each of these three actions counts a click toward the interstitial before doing its work.
                AdManager.incrementUserClicks(); toggleFavourite();
                event = "PIC_FAVOURITE";
            } else if (action == R.id.downloadButton) {
                AdManager.incrementUserClicks(); downloadImage();
                event = "PIC_DOWNLOAD";
            } else if (action == R.id.shareButton) {
                // Share goes through the same downloadImage path as download, since that method
                // both saves the file and opens the share chooser; only the logged event differs.
                AdManager.incrementUserClicks(); downloadImage();
                event = "PIC_SHARE";
            } else if (action == R.id.leftButton) {
                // Left wraps around: on page 0, i becomes -1 and is replaced by size - 1, so with
                // 10 quotes it jumps to page 9. Changing the item fires onPageSelected, which
                // moves storyPosition.
                int i = viewPager.getCurrentItem() - 1;
                if (MainActivity.imageQuotes != null && i < 0) {
                    i = (MainActivity.imageQuotes.size() - 1);
                    viewPager.setCurrentItem(i);
                } else
                    viewPager.setCurrentItem(i);
                event = "LEFT_BUTTON";
            } else if (action == R.id.rightButton) {
                // Right wraps around: on the last page of 10 quotes, i becomes 10, which is above
                // 9, so it goes back to page 0.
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
                reloadImage(); AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_IMAGE_QUOTE", "RELOAD IMAGE");
            }
            else if(action == R.id.menuButton) {
                showPopupMenu(v);
            }

            // An empty name means reload, back, menu or an unmatched id, none of which is logged
            // here.
            if (!event.isEmpty())
                AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_IMAGE_QUOTE", event);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Requests the download URL of the quote at storyPosition as a bitmap. The target saves it
     * to the pictures folder and opens the share chooser with it.
     */
    public final void downloadImage() {
        try {
            // Returning before the dialog is shown means there is nothing to dismiss on this path.
            if (MainActivity.imageQuotes == null || MainActivity.imageQuotes.size() == 0)
                return;
            progressDialog.show();
            // The count rises before the load starts, so failed loads are counted too.
            AdManager.downloadCount++;
            String path = AppUtils.getDownloadUrl(MainActivity.imageQuotes.get(storyPosition).getFileName());

            // Glide.with(activity) ties the request to this activity's lifecycle, and asBitmap
            // yields a Bitmap that can be compressed to a file.
            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().load(path);
            request.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    try {
                        // The file goes into a folder named by R.string.folder_name under the
                        // public Pictures directory; the mkdirs result is not checked, so a
                        // missing folder surfaces as a FileOutputStream exception caught below.
                        File savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
                        if (!savePath.exists())
                            savePath.mkdirs();
                        // File.getName keeps the text after the last slash of the URL, so saving
                        // the same quote again overwrites the earlier file.
                        File file = new File(savePath, new File(path).getName());
                        try (OutputStream out = new FileOutputStream(file)) {
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        // FileProvider throws IllegalArgumentException unless a provider with this
                        // authority covers the file's directory; the catch turns that into the
                        // error snackbar.
                        Uri uri = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", file);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/*");
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the app chosen in the chooser open the content URI.
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_image)));
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
                    }
                    // Reached after both the share and a caught failure, so the dialog closes
                    // either way.
                    AppUtils.dismissDialog(progressDialog);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    AppUtils.dismissDialog(progressDialog);
                    AppUtils.showSnackbar(rootLayout, snackContainer, getString(R.string.str_err_try_aftr_sometime), Snackbar.LENGTH_SHORT);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Reloads the current page's image from the network, bypassing Glide's caches, and swaps it
     * into that page's photoView.
     */
    public final void reloadImage() {
        try {
            // The page is found by the tag "View" plus its index; if no page carries that tag,
            // page is null, the next line throws, and the catch closes the dialog.
            View page = viewPager.findViewWithTag("View" + viewPager.getCurrentItem());
            AppCompatImageView imageView = page.findViewById(R.id.photoView);

            if (MainActivity.imageQuotes != null && MainActivity.imageQuotes.get(storyPosition) != null) {
                progressDialog.show();

                String fileName = MainActivity.imageQuotes.get(storyPosition).getFileName();
                String hdSuffix = "";
                // Without HD images the suffix stays empty and getImageUrl receives "".
                if(AdManager.hdImagesEnabled)
                    hdSuffix = AppUtils.getHdSuffix(AdManager.hdServerPath);

                String imageUrl = AppUtils.getImageUrl(fileName, hdSuffix);

                // The load gives up after 15000 ms and shows the error drawable.
                RequestBuilder<Drawable> builder = Glide.with(this).load(imageUrl).timeout(15000);
                builder = builder.placeholder(R.drawable.vi_default_image);
                builder = builder.error(R.drawable.vi_error_image);
                // Skipping the memory cache and using DiskCacheStrategy.NONE forces a fresh fetch
                // instead of the copy the pager already shows.
                builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppUtils.dismissDialog(progressDialog);
                        // Returning false lets Glide go on to put the error drawable into the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppUtils.dismissDialog(progressDialog);
                        // Returning false lets Glide set the loaded drawable on imageView itself.
                        return false;
                    }
                }).into(imageView);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Toggles the current quote's favourite state using the icon tag, not dataManager, as the
     * source of the current state, then updates the icon, tag and snackbar to match.
     */
    public final void toggleFavourite() {
        try {
            if (MainActivity.imageQuotes == null || MainActivity.imageQuotes.size() == 0)
                return;
            QuoteImage story = MainActivity.imageQuotes.get(storyPosition);
            String status = "0";

            // Only a tag equal to vc_favourite leads to removal; a null icon, a missing tag or any
            // other id leads to adding.
            if (favouriteIcon != null && favouriteIcon.getTag() != null && (int) favouriteIcon.getTag() == R.drawable.vc_favourite)
                status = "0";
            else
                status = "1";

            if (status.equals("1")) {
                dataManager.addFavourite(story);
                AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_IMAGE_QUOTE", "ADDED_FAV");
            } else {
                try {
                    ArrayList<QuoteImage> favourites = dataManager.getFavourites();
                    if (favourites != null) {
                        // remove(Object) drops the first element equal to story by
                        // QuoteImage.equals, and the whole list is written back.
                        favourites.remove(story);
                        dataManager.saveFavourites(favourites);
                    }
                } catch (Exception e) {
                    // A failed removal is only logged, so the snackbar and icon below still switch
                    // to the unfavourite state.
                    AppUtils.logException(e);
                }
                AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_IMAGE_QUOTE", "REMOVED_FAV");
            }
            String msg = status.equals("1") ? getString(R.string.str_pic_added_to_fav) :
                    getString(R.string.str_pic_removed_from_fav);
            AppUtils.showSnackbar(rootLayout, snackContainer, msg, Snackbar.LENGTH_SHORT);

            if (status.equals("1")) {
                favouriteIcon.setImageResource(R.drawable.vc_favourite);
                favouriteIcon.setTag(R.drawable.vc_favourite);

                // Called only when a favourite is added, after the icon already shows the new
                // state.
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

    public final void setupViewPager() {
        try {
            viewPager = findViewById(R.id.viewPager);
            QuoteImagePagerAdapter viewPagerAdapter = new QuoteImagePagerAdapter(this);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setCurrentItem(storyPosition);

            // Register the page change listener on the pager's listener list. A selected page
            // becomes the current quote, and the favourite icon and its tag follow it.
            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    storyPosition = position;
                    // Uses imageQuotes without a null or size check, so any exception here escapes
                    // to the pager rather than this method's catch.
                    int icon = dataManager.isFavourite(MainActivity.imageQuotes.get(position)) ? R.drawable.vc_favourite : R.drawable.vc_unfavourite;
                    favouriteIcon.setImageResource(icon);
                    favouriteIcon.setTag(icon);
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);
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

        // Runs on every resume, including the first one right after onCreate.
        dataManager.reloadData();

        new Handler().postDelayed(() -> AppUtils.dismissDialog(progressDialog), AppUtils.delayMillis);
    }

    /**
     * Shows menu_main anchored to the tapped view; each item click goes to
     * MainActivity.openMenuItem, whose result tells the popup whether the click was handled.
     */
    public void showPopupMenu(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, v);

            // Inflate the menu resource
            popupMenu.inflate(R.menu.menu_main);

            // Set item click listener
            popupMenu.setOnMenuItemClickListener(item -> MainActivity.openMenuItem(this, item.getItemId()));
            popupMenu.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
