/*
 * Shows a list of articles for the category id passed in the launching intent. The articles are
 * loaded through a QuoteRepository whose result arrives in a MainThreadDispatcher callback, and
 * tapping a row opens DetailSuccessArticleActivity with that article's fields. onCreate shows a
 * progress dialog first; the result callback dismisses it after a delay, and the catch blocks
 * dismiss it at once. onDestroy closes the repository's database and releases the adapter's items.
 * With ads enabled, a back press goes through the interstitial helper instead of finishing
 * directly.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.ArticleListAdapter;
import com.galnonia.secretsofsuccess.adapters.OnItemClickListener;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.models.ArticleItem;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import java.util.ArrayList;

public class SuccessArticlesListActivity extends AppCompatActivity {
    /**
     * Set in the constructor from the runtime class's simple name.
     */
    public final String logTag;
    public AdView adHelper;
    public FrameLayout adContainer;
    public FirebaseAnalytics analytics;
    public SuccessArticlesListActivity activity;

    public RecyclerView recyclerView;
    public ArticleListAdapter adapter;
    public ArrayList<Quote> articles;
    public QuoteRepository loader;

    public AppPreferences preferences;
    public boolean showFullScreenToast;

    public String toolbarTitle, categoryId;
    public ProgressDialog progressDialog;

    public SuccessArticlesListActivity() {
        this.showFullScreenToast = false;
        this.recyclerView = null;
        this.adapter = null;
        this.progressDialog = null;
        this.preferences = null;
        // categoryId starts empty, but onCreate overwrites it with the intent extra, which is null
        // when the extra is absent; that null is passed to the repository unchanged.
        this.toolbarTitle = "";
        this.categoryId = "";
        this.activity = null;
        this.logTag = getClass().getSimpleName();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        try {
            // Assigned before anything else because the dialog, the ad view and every later
            // listener use this reference.
            activity = SuccessArticlesListActivity.this;
            progressDialog = AppUtils.showProgressDialog(activity);

            try {
                if (AdManager.adsEnabled) {
                    adContainer = findViewById(R.id.ad_container);
                    adHelper = new AdView(activity);
                    // View.post queues the banner setup to run after the current onCreate work,
                    // once the container is attached.
                    adContainer.post(() -> AdManager.showBannerAd(activity, adContainer, adHelper));
                }
            } catch (Exception e) {
                // An ad failure is logged and swallowed, so the list still loads.
                AppUtils.logException(e);
            }

            articles = new ArrayList<>();
            loader = new QuoteRepository(getApplicationContext());
            analytics = FirebaseAnalytics.getInstance(activity);

            preferences = AppPreferences.getInstance(getApplicationContext());
            preferences.decodeKey(this);
            showFullScreenToast =
                    preferences.getBoolean("KEY_FULL_SCREEN_ARTICLE_TOAST", false);

            Intent intent = getIntent();
            categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");
            // The title is fixed and does not depend on the category that was passed.
            toolbarTitle = "Success Tips";
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.White));
            toolbar.setTitle(toolbarTitle);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(
                    v -> onBackPressed());

            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(this));

            try {
                // Load the category's articles on the loader's dispatcher
                loader.getQuotesByCategory(categoryId,
                        new MainThreadDispatcher<ArrayList<Quote>>() {
                            @Override
                            protected void onResult(ArrayList<Quote> quotes) {
                                // The delivered list replaces articles, so the click handler below
                                // indexes the same list the adapter shows, and position maps
                                // directly to an index.
                                articles = quotes;
                                adapter = new ArticleListAdapter(activity, quotes);
                                adapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        Quote article = articles.get(position);
                                        Intent detail = new Intent(activity, DetailSuccessArticleActivity.class);
                                        detail.putExtra("STORY_ID", article.getId());
                                        detail.putExtra("STORY_TITLE", article.getTitle());
                                        detail.putExtra("STORY_DESCRIPTION", article.getDescription());
                                        detail.putExtra("STORY_READ", article.getRead());
                                        detail.putExtra("STORY_FAVOURITE", article.getFavourite());
                                        startActivity(detail);
                                    }
                                });
                                recyclerView.setAdapter(adapter);
                                // new Handler() binds to the calling thread's Looper, so this
                                // relies on onResult running on a thread that has one; the dialog
                                // closes AppUtils.delayMillis after the adapter is set.
                                new Handler().postDelayed(() -> AppUtils.dismissDialog(progressDialog), AppUtils.delayMillis);
                            }
                        });
            } catch (Exception e) {
                // This catches only synchronous failures of the request call itself, not errors
                // raised later inside onResult.
                AppUtils.dismissDialog(progressDialog);
                AppUtils.logException(e);
            }
            // false on opening, whereas onBackPressed passes true.
            AdManager.showInterstitialAds(activity, false);
        } catch (Exception e) {
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
        if (loader != null) {
            // Setting loader to null after closing keeps a repeated onDestroy from closing it
            // twice.
            loader.closeDatabase();
            loader = null;
        }
        if (articles != null) {
            articles = null;
        }
        if (adapter != null) {
            try {
                // Each non-null item is released before the list is dropped; any exception is
                // logged, so destruction still completes.
                if (adapter.items != null) {
                    for (ArticleItem articleItem : adapter.items) {
                        if (articleItem != null) {
                            articleItem.release();
                        }
                    }
                    adapter.items = null;
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }

        if (recyclerView != null) {
            // Forces the list to redraw when the screen returns.
            recyclerView.invalidate();
        }

        AppPreferences.getInstance(this).decodeKey(this);
        // Re-read on every resume into the static AdManager.useDecryption flag, which is shared
        // across screens, so a change made elsewhere takes effect on return.
        AdManager.useDecryption = preferences.getBoolean(
                "USE_DECRYPTION", false
        );
    }

    @Override
    public final void onPause() {
        if (adHelper != null) {
            // The ad view is paused before super.onPause.
            adHelper.pause();
        }
        super.onPause();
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
            // On any failure the screen still closes, and the error is logged afterwards.
            finish();
            AppUtils.logException(e);
        }
    }
}
