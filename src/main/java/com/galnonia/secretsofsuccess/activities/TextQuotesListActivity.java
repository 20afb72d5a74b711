/*
 * Lists text quotes in one of four modes chosen by the MAIN_CATEGORY_NAME extra: Favourites, Short
 * Quotes, Random, or any other value (a missing extra included), which shows all of category "100"
 * as Success Quotes. Each mode requests data from QuoteRepository with a MainThreadDispatcher
 * callback that stores the result in the static MainActivity.quotes list and then calls
 * populateQuotes. populateQuotes either shows an animated empty state or assigns random
 * backgrounds and binds a QuotesAdapter. The row actions (copy, share as image, toggle favourite,
 * share text, open detail) read that same shared list by adapter position. onDestroy closes the
 * database, clears the shared list and saves AdManager.downloadCount.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.QuotesAdapter;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.FeatureFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;

public class TextQuotesListActivity extends AppCompatActivity {
    public LinearLayout rootLayout, errorLayout;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public FrameLayout adContainer;
    public AdView adHelper;
    public FirebaseAnalytics analytics;
    public QuotesAdapter adapter;
    public AppPreferences preferences;
    public TextQuotesListActivity activity;


    public QuoteRepository loader;

    public ProgressDialog progressDialog;
    public String categoryName;
    public boolean showFullScreenToast;


    public static final int defaultQuoteId = 0;
    public final String logTag;

    public TextQuotesListActivity() {
        this.activity = null;
        this.rootLayout = null;
        this.toolbar = null;
        this.recyclerView = null;
        this.adapter = null;
        this.preferences = null;
        this.loader = null;
        // Replaced in onCreate, first by the intent extra and then by the display title.
        this.categoryName = "";
        this.errorLayout = null;
        this.logTag = getClass().getSimpleName();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_list_layout);

        try {
            activity = this;
            rootLayout = findViewById(R.id.text_list_root_layout);
            // Opened first; it is dismissed later by populateQuotes' delayed post or by one of the
            // catch blocks.
            progressDialog = AppUtils.showProgressDialog(activity);
            analytics = FirebaseAnalytics.getInstance(activity);

            try {
                adContainer = findViewById(R.id.text_list_ad_container);
                if (AdManager.adsEnabled) {
                    adHelper = new AdView(activity);
                    // View.post defers the banner setup until after the current onCreate work,
                    // once the container is attached.
                    adContainer.post(() -> AdManager.showBannerAd(activity, adContainer, adHelper));

                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            preferences = AppPreferences.getInstance(getApplicationContext());
            preferences.decodeKey(this);
            showFullScreenToast =
                    preferences.getBoolean(
                            "KEY_FULL_SCREEN_MODE_TOAST", false);

            loader = new QuoteRepository(activity);
            // The static list is reset to empty before any request, so it holds no items left over
            // from a previous use while loading.
            MainActivity.quotes = new ArrayList();

        } catch (Exception e) {
            // After logging and closing the dialog, execution continues into the second block,
            // which still tries to build the screen.
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
        try {
            toolbar = findViewById(R.id.text_list_toolbar);
            setSupportActionBar(toolbar);
            errorLayout = findViewById(R.id.error_view);
            recyclerView = findViewById(R.id.text_list_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(this));
            // Each category loads its quotes on the loader's database thread
            if (categoryName != null && categoryName.equals("Favourites")) {
                // categoryName is replaced with the localized favourites_menu title after the
                // request is issued; populateQuotes compares against that same string to keep the
                // favourites empty message, so the two must stay in step.
                loader.getFavouriteQuotesFromCategory100(
                        new MainThreadDispatcher<ArrayList<Object>>() {
                            @Override
                            protected void onResult(ArrayList<Object> result) {
                                // The result list is stored as delivered, not copied.
                                MainActivity.quotes = result;
                                populateQuotes();
                            }
                        });
                categoryName = getResources().getString(
                        R.string.favourites_menu);
            } else if (categoryName == null || !categoryName.equals("Random")) {
                if (categoryName != null && categoryName.equals("Short Quotes")) {
                    // Short quotes: the text quotes no longer than 250 characters.
                    loader.getQuotesByCategory("100",
                            new MainThreadDispatcher<ArrayList<Quote>>() {
                                @Override
                                protected void onResult(ArrayList<Quote> result) {
                                    MainActivity.quotes = new ArrayList<>();
                                    // A null description is left out rather than treated as short;
                                    // for example, lengths 250 and 251 give kept and dropped.
                                    for (Quote quote : result)
                                        if (quote.getDescription() != null && quote.getDescription().length() <= 250)
                                            MainActivity.quotes.add(quote);
                                    populateQuotes();
                                }
                            });
                    categoryName = "Short Quotes";
                } else {
                    categoryName = "Success Quotes";
                    loader.getQuotesByCategory("100",
                            new MainThreadDispatcher<ArrayList<Quote>>() {
                                @Override
                                protected void onResult(ArrayList<Quote> result) {
                                    // A copy is stored, so later changes to the shared list do not
                                    // touch the repository's list.
                                    MainActivity.quotes = new ArrayList<>(result);
                                    populateQuotes();
                                }
                            });
                }
            } else {
                // Random: up to 250 of the text quotes, in a fresh random order.
                loader.getRandomQuotesByCategory("100",
                        new MainThreadDispatcher<ArrayList<Object>>() {
                            @Override
                            protected void onResult(ArrayList<Object> result) {
                                // For example, 400 results keep the first 250 and 30 results keep
                                // all 30; an empty result gives an empty list, so populateQuotes
                                // shows the empty state.
                                MainActivity.quotes = new ArrayList<>(result.subList(0, Math.min(250, result.size())));
                                populateQuotes();
                            }
                        });
                categoryName = getResources().getString(
                        R.string.random_quotes);
            }
            toolbar.setNavigationOnClickListener(
                    view -> onBackPressed());
            // Uses the title chosen by whichever branch ran above.
            setTitle(categoryName);
            AdManager.showInterstitialAds(activity, false);
        } catch (Exception e) {
            // On failure the error view is shown, the dialog closed and a snackbar displayed.
            errorLayout.setVisibility(View.VISIBLE);
            AppUtils.dismissDialog(this.progressDialog);
            AppUtils.logException(e);
            AppUtils.showSnackbar(rootLayout, recyclerView,
                    getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
        if (loader != null) {
            loader.closeDatabase();
            loader = null;
        }
        if (MainActivity.quotes != null) {
            // The static list is cleared so that no other screen reads this screen's quotes
            // through it.
            MainActivity.quotes = null;
        }
        // This persists the counter that shareQuoteImage increments, so counts from this screen
        // survive.
        if (preferences != null) {
            preferences.putInt(
                    "KEY_DOWNLOAD_COUNT",
                    AdManager.downloadCount);
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }

        // Each resume re-reads the decryption preference into the static AdManager.useDecryption
        // flag, which is shared across screens.
        preferences.decodeKey(this);
        AdManager.useDecryption = preferences.getBoolean(
                "USE_DECRYPTION", false
        );
    }

    @Override
    public final void onBackPressed() {
        try {
            // With ads enabled, this counts a click, calls the interstitial helper with true, and
            // returns without calling finish.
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

    /**
     * Static so that row click handlers can call it with the activity passed in; a null layout
     * does nothing.
     */
    public static void shareQuoteImage(
            TextQuotesListActivity quotesActivity,
            RelativeLayout quoteLayout) {
        if (quoteLayout != null) {
            try {
                // The count rises on the calling thread before rendering starts, so it grows even
                // when making the image fails.
                AdManager.downloadCount++;
                // Each call creates a new single-thread executor for the render, file write and
                // URI lookup.
                Executors.newSingleThreadExecutor().execute(() -> {
                    // Draws the row's layout to an image file and shares it.
                    try {
                        // Bitmap.createBitmap throws when the width or height is zero, for example
                        // on a row not yet measured; the inner catch only logs it, with no
                        // snackbar.
                        Bitmap bitmap = Bitmap.createBitmap(quoteLayout.getWidth(), quoteLayout.getHeight(), Bitmap.Config.ARGB_8888);
                        quoteLayout.draw(new Canvas(bitmap));
                        // The same cache file name is used on every share, so each image
                        // overwrites the previous one.
                        File file = new File(quotesActivity.getCacheDir(), "shared_quote.jpg");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            // Compressing to JPEG at quality 90 drops the alpha channel of the
                            // ARGB_8888 bitmap.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                        // The authority is the package name plus ".fileprovider", which must match
                        // a FileProvider declared for the app, or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(quotesActivity, quotesActivity.getPackageName() + ".fileprovider", file);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content
                        // URI for the cache file.
                        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The chooser is started back on the UI thread.
                        quotesActivity.runOnUiThread(() -> quotesActivity.startActivity(
                                Intent.createChooser(intent, quotesActivity.getString(R.string.share_image))));
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                });
            } catch (Exception e) {
                // Only a failure to schedule the work reaches here; errors inside the task are
                // logged by the inner catch.
                AppUtils.showSnackbar(quotesActivity.rootLayout, quotesActivity.recyclerView,
                        quotesActivity.getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT);
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Gives every non-null entry in the shared list a freshly drawn background id. A null list
     * shows a snackbar instead.
     */
    public final void assignRandomBackgrounds() {
        try {
            if (MainActivity.quotes != null) {
                int size = MainActivity.quotes.size();
                for (int i = 0; i < size; i++) {
                    if (MainActivity.quotes.get(i) != null) {
                        // An entry that is not a Quote throws ClassCastException; the outer catch
                        // logs it and stops assigning for the remaining entries.
                        Quote quote = (Quote) MainActivity.quotes.get(i);
                        int backgroundId = 1;
                        try {
                            // Background range depends on the feature flag
                            Random random = new Random();
                            // Off gives nextInt(32)+2, which is 2..33. On gives nextInt(16)+1, which
                            // is 1..16. If Random throws, the id stays 1.
                            backgroundId = !FeatureFlags.extendedBackgrounds
                                    ? random.nextInt(32) + 2
                                    : random.nextInt(16) + 1;
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        quote.setBackgroundId(backgroundId);
                    }
                }
                // Returning here skips the error snackbar below, which is meant only for a null
                // list.
                return;
            }
            AppUtils.showSnackbar(rootLayout, recyclerView,
                    getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * A null or empty list shows the no-data view; otherwise backgrounds are assigned and the
     * adapter is bound. Both paths then post the delayed dialog dismissal.
     */
    public final void populateQuotes() {
        try {
            if (MainActivity.quotes == null || MainActivity.quotes.size() == 0) {
                LinearLayout noDataLayout = findViewById(R.id.no_data_layout);
                TextView textView = findViewById(R.id.no_data_msg_tv);
                AppCompatImageView appCompatImageView = findViewById(R.id.no_data_imageview);
                // Only non-favourites screens replace the layout's default message with
                // description_unavailable.
                if (!categoryName.equals(getResources().getString(R.string.favourites_menu))) {
                    textView.setText(getResources().getString(R.string.description_unavailable));
                }
                noDataLayout.setVisibility(View.VISIBLE);

                // After a 1000 ms delay, the empty-state image slides up 50 pixels over 750 ms,
                // slowing as it goes.
                ViewPropertyAnimatorCompat animate = ViewCompat.animate(appCompatImageView);
                animate.translationY(-50.0f);
                animate.setDuration(750L);
                animate.setStartDelay(1000L);
                animate.setInterpolator(
                        new DecelerateInterpolator(1.2f));
                animate.start();
            } else {
                // Backgrounds are set before the adapter is built, so the first bind already sees
                // them.
                assignRandomBackgrounds();
                adapter = new QuotesAdapter(
                        activity,
                        MainActivity.quotes);
                recyclerView.setAdapter(adapter);
                // The tapped view's id selects the action; any id not listed opens the detail
                // screen.
                adapter.setClickListener((view, position, itemObj) -> {
                    Quote quote = (Quote) itemObj;
                    if (view.getId() == R.id.copy_layout) {
                        copyQuote(position);
                    } else if (view.getId() == R.id.image_layout) {
                        // Shares the row's quote_layout as currently drawn; findViewByPosition
                        // returns a view only for a row that is laid out.
                        shareQuoteImage(this, recyclerView.getLayoutManager().findViewByPosition(position)
                                .findViewById(R.id.quote_layout));
                    } else if (view.getId() == R.id.bookmark_layout) {
                        // Toggles the flag: "0" becomes "1", and any other value becomes "0". The
                        // database is updated first, then the in-memory quote, then the list is
                        // redrawn.
                        String favourite = quote.getFavourite().equals("0") ? "1" : "0";
                        loader.updateQuoteField(String.valueOf(quote.getId()), "FAVOURITE", favourite);
                        quote.setFavourite(favourite);
                        AppUtils.showStyledToast(this, getString(favourite.equals("1")
                                ? R.string.add_to_fav_toast : R.string.remove_to_fav_toast), Toast.LENGTH_SHORT);
                        adapter.notifyDataSetChanged();
                    } else if (view.getId() == R.id.share_layout) {
                        // Html.fromHtml strips the markup, so plain text is shared.
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(quote.getDescription()).toString()),
                                getString(R.string.share_via)));
                    } else {
                        Intent intent = new Intent(this, DetailQuoteActivity.class);
                        intent.putExtra("STORY_POS", position);
                        // String.valueOf turns a null field into the text "null", so every extra
                        // is a non-null string.
                        intent.putExtra("STORY_DESCRIPTION", String.valueOf(quote.getDescription()));
                        intent.putExtra("STORY_ID", String.valueOf(quote.getId()));
                        intent.putExtra("STORY_READ", String.valueOf(quote.getRead()));
                        intent.putExtra("STORY_FAVOURITE", String.valueOf(quote.getFavourite()));
                        startActivity(intent);
                    }
                });
            }
            // Runs after either branch, so the dialog also closes when the list is empty.
            new Handler().postDelayed(() -> AppUtils.dismissDialog(progressDialog),
                    AppUtils.delayMillis);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, recyclerView,
                    getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * i is the adapter position; an index out of range throws inside get, and the exception is
     * logged.
     */
    public final void copyQuote(int i) {
        try {
            if (MainActivity.quotes != null &&
                    MainActivity.quotes.get(i) != null) {
                // The description's markup is stripped before copying; the clip label is empty.
                String text = Html.fromHtml(
                        ((Quote) MainActivity.quotes.get(i)).getDescription()).toString();
                ((ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText("", text));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }
}
