package com.galnonia.secretsofsuccess.activities;

import O2.Dispatcher;

import P.AnimatorCompat;
import P.ViewAnimations;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.Quote;

import d2.AdHelper;

import f.BaseActivity;
import f.ContentLoader;
import f.NavigationClickListener;

import g5.ActivityRunnable;
import g5.FavouritesLoadTask;
import g5.QuotesCallback;

import h5.QuotesAdapter;

import i5.CategoryQuotesTask;
import i5.LimitedQuotesTask;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;

import n5.AppConfig;
import n5.AppPreferences;
import n5.FeatureFlags;
import n5.Utils;

import z4.LayoutTask;

/**
 * Quotes live in the static MainActivity.quotes. This activity replaces that list in onCreate and
 * nulls it in onDestroy, so every reader checks it for null.
 */
public class TextQuotesListActivity extends BaseActivity {
    public LinearLayout rootLayout, errorLayout;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public FrameLayout adContainer;
    public AdHelper adHelper;
    public FirebaseAnalytics analytics;
    public QuotesAdapter adapter;
    public AppPreferences preferences;
    public TextQuotesListActivity activity;


    public ContentLoader loader;

    public Dialog progressDialog;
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
            rootLayout = (LinearLayout) findViewById(R.id.text_list_root_layout);
            progressDialog = Utils.createLoadingDialog(activity);
            analytics = FirebaseAnalytics.getInstance(activity);

            try {
                adContainer = findViewById(R.id.text_list_ad_container);
                if (AppConfig.adsEnabled) {
                    adHelper = new AdHelper(activity);
                    adContainer.post(new ActivityRunnable(this, 1));

                }
            } catch (Exception e) {
                Utils.logError(e);
            }

            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            intent.getStringExtra("MAIN_CATEGORY_ID");
            preferences = AppPreferences.getInstance(getApplicationContext());
            showFullScreenToast =
                    preferences.getBoolean(
                            "KEY_FULL_SCREEN_MODE_TOAST");

            loader = new ContentLoader(activity);
            MainActivity.quotes = new ArrayList();

        } catch (Exception e2) {
            Utils.logError(e2);
            Utils.dismiss(progressDialog);
        }
        try {
            toolbar = findViewById(R.id.text_list_toolbar);
            setupToolbar(toolbar);
            errorLayout = findViewById(R.id.error_view);
            RecyclerView recyclerView = findViewById(R.id.text_list_recycler_view);
            this.recyclerView = recyclerView;
            recyclerView.setHasFixedSize(true);
            this.recyclerView.setLayoutManager(
                    new LinearLayoutManager(1));
            // Each category loads its quotes on the loader's dispatcher
            if (categoryName != null && categoryName.equals("Favourites")) {
                ((Dispatcher) loader.executor).dispatch(
                        new FavouritesLoadTask(loader, 1,
                                new QuotesCallback(activity, 0)));
                // populateQuotes compares categoryName with this same resource string to keep the
                // favourites empty message. The two must stay in step.
                categoryName = getResources().getString(
                        R.string.favourites_menu);
            } else if (categoryName == null || !categoryName.equals("Random")) {
                if (categoryName != null && categoryName.equals("Short Quotes")) {
                    ((Dispatcher) loader.executor).dispatch(
                            new LimitedQuotesTask(
                                    250,
                                    new QuotesCallback(
                                            activity, 2), 0));
                    categoryName = "Short Quotes";
                } else {
                    // A null or unknown category name ends up here, titled "Success Quotes".
                    categoryName = "Success Quotes";
                    ((Dispatcher) loader.executor).dispatch(
                            new CategoryQuotesTask(loader, "100",
                                    new QuotesCallback(activity, 3), 1));
                }
            } else {
                ((Dispatcher) loader.executor).dispatch(
                        new LimitedQuotesTask(
                                250,
                                new QuotesCallback(
                                        activity, 1), 2));
                categoryName = getResources().getString(
                        R.string.random_quotes);
            }
            toolbar.setNavigationOnClickListener(
                    new NavigationClickListener(14, this));
            toolbar.setTitle(categoryName);
            AppConfig.handleAds(activity, false);
        } catch (Exception e) {
            errorLayout.setVisibility(View.VISIBLE);
            Utils.dismiss(this.progressDialog);
            Utils.logError(e);
            Utils.showSnackbar(rootLayout, recyclerView,
                    getString(R.string.something_went_wrong), -1);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        // Other code reading the shared list after this point finds null. assignRandomBackgrounds
        // and copyQuote both test for it.
        if (MainActivity.quotes != null) {
            MainActivity.quotes = null;
        }
        // This persists the counter that submitLayoutTask increments, so counts from this screen
        // survive.
        if (preferences != null) {
            preferences.putInt(
                    "KEY_DOWNLOAD_COUNT",
                    AppConfig.downloadCount);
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

        AppPreferences.syncSettings();
        AppConfig.useDecryption = preferences.getBoolean(
                "USE_DECRYPTION"
        );
    }

    @Override
    public final void onBackPressed() {
        try {
            if (AppConfig.adsEnabled) {
                AppConfig.resetAds();
                AppConfig.handleAds(activity, true);
                return;
            }
            finish();
        } catch (Exception e) {
            finish();
            Utils.logError(e);
        }
    }

    public static void submitLayoutTask(
            TextQuotesListActivity quotesActivity,
            RelativeLayout relativeLayout) {
        if (relativeLayout != null) {
            try {
                // The count is raised before the task is submitted, so it also counts attempts
                // where execute throws.
                AppConfig.downloadCount++;
                Executors.newSingleThreadExecutor().execute(
                        new LayoutTask(quotesActivity, 11, relativeLayout));
            } catch (Exception e) {
                Utils.showSnackbar(quotesActivity.rootLayout, quotesActivity.recyclerView,
                        quotesActivity.getString(R.string.something_went_wrong), -1);
                Utils.logError(e);
            }
        }
    }

    public final void assignRandomBackgrounds() {
        try {
            ArrayList arrayList = MainActivity.quotes;
            if (arrayList != null) {
                int size = arrayList.size();
                // The size is taken once, but each step re-reads MainActivity.quotes. Null entries
                // are skipped and get no background id.
                for (int i = 0; i < size; i++) {
                    if (MainActivity.quotes.get(i) != null) {
                        Quote quote = (Quote) MainActivity.quotes.get(i);
                        boolean z = FeatureFlags.extendedBackgrounds;
                        int backgroundId = 1;
                        try {
                            // Background range depends on the feature flag
                            Random random = new Random();
                            // z was just read from the same flag, so the test reduces to the flag
                            // being off. Off gives nextInt(32)+2, which is 2..33. On gives
                            // nextInt(16)+1, which is 1..16. If Random throws, the id stays 1.
                            backgroundId = !FeatureFlags.extendedBackgrounds && !z
                                    ? random.nextInt(32) + 2
                                    : random.nextInt(16) + 1;
                        } catch (Exception e) {
                            Utils.logError(e);
                        }
                        quote.setBackgroundId(backgroundId);
                    }
                }
                return;
            }
            // This is reached only when the shared list is null. It shows the generic error
            // snackbar.
            Utils.showSnackbar(rootLayout, recyclerView,
                    getString(R.string.something_went_wrong), -1);
        } catch (Exception e) {
            Utils.logError(e);
            Utils.dismiss(progressDialog);
        }
    }

    public final void populateQuotes() {
        try {
            // A null or empty list shows the no-data view. Favourites keep the layout's own
            // message, and every other category gets description_unavailable.
            if (MainActivity.quotes == null || MainActivity.quotes.size() == 0) {
                LinearLayout noDataLayout = findViewById(R.id.no_data_layout);
                TextView textView = findViewById(R.id.no_data_msg_tv);
                AppCompatImageView appCompatImageView = findViewById(R.id.no_data_imageview);
                if (!categoryName.equals(getResources().getString(R.string.favourites_menu))) {
                    textView.setText(getResources().getString(R.string.description_unavailable));
                }
                noDataLayout.setVisibility(View.VISIBLE);

                // The icon slides up 50 px over 750 ms, starting after a 1000 ms delay.
                AnimatorCompat animate = ViewAnimations.animate(appCompatImageView);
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
                QuotesAdapter quotesAdapter = new QuotesAdapter(
                        activity,
                        MainActivity.quotes);
                adapter = quotesAdapter;
                recyclerView.setAdapter(quotesAdapter);
                QuotesAdapter quotesAdapter2 = adapter;
                quotesAdapter2.clickDispatcher = new Dispatcher(
                        26,
                        this);
            }
            // This delayed runnable is posted in both branches, including the empty one.
            new Handler().postDelayed(new ActivityRunnable(this, 0),
                    Utils.delayMillis);
        } catch (Exception e2) {
            Utils.showSnackbar(rootLayout, recyclerView,
                    getString(R.string.something_went_wrong), -1);
            Utils.logError(e2);
            Utils.dismiss(progressDialog);
        }
    }

    /**
     * i must index the shared list. An out-of-range index throws and is caught, logged, and the
     * dialog dismissed.
     */
    public final void copyQuote(int i) {
        try {
            ArrayList arrayList = MainActivity.quotes;
            if (arrayList != null &&
                    arrayList.get(i) != null) {
                // Html.fromHtml strips the markup, so the clipboard gets plain text under an empty
                // label.
                String obj = Html.fromHtml(
                        ((Quote) MainActivity.quotes.get(i)).getDescription()).toString();
                ((ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText("", obj));
            }
        } catch (Exception e) {
            Utils.logError(e);
            Utils.dismiss(progressDialog);
        }
    }
}
