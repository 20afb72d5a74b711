package com.galnonia.secretsofsuccess.activities;

import O2.Dispatcher;

import V2.ActivityTask;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;

import d2.AdHelper;

import f.BaseActivity;
import f.ContentLoader;
import f.NavigationClickListener;

import g5.ArticlesCallback;

import h5.ArticleListAdapter;

import java.util.ArrayList;

import n5.AppConfig;
import n5.AppPreferences;
import n5.Utils;

import r2.ArticleItem;

/**
 * Lists the articles of one category. The toolbar title is always the literal "Success Tips",
 * whatever category is opened.
 */
public class SuccessArticlesListActivity extends BaseActivity {
    public final String logTag;
    public AdHelper adHelper;
    public FrameLayout adContainer;
    public FirebaseAnalytics analytics;
    public SuccessArticlesListActivity activity;

    public RecyclerView recyclerView;
    public ArticleListAdapter adapter;
    public ArrayList articles;
    public ContentLoader loader;

    public AppPreferences preferences;
    public boolean showFullScreenToast;

    public String toolbarTitle, categoryId;
    public Dialog progressDialog;

    public SuccessArticlesListActivity() {
        this.showFullScreenToast = false;
        this.recyclerView = null;
        this.adapter = null;
        this.progressDialog = null;
        this.preferences = null;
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
            activity = SuccessArticlesListActivity.this;
            progressDialog = Utils.createLoadingDialog(activity);

            try {
                if (AppConfig.adsEnabled) {
                    adContainer = findViewById(R.id.ad_container);
                    adHelper = new AdHelper(activity);
                    // post queues the ad setup on the main thread, so it runs after onCreate
                    // returns and the container is attached.
                    adContainer.post(new ActivityTask(16, this));
                }
            } catch (Exception e) {
                Utils.logError(e);
            }

            articles = new ArrayList<>();
            loader = new ContentLoader(getApplicationContext());
            analytics = FirebaseAnalytics.getInstance(activity);

            preferences = AppPreferences.getInstance(getApplicationContext());
            showFullScreenToast =
                    preferences.getBoolean("KEY_FULL_SCREEN_ARTICLE_TOAST");

            Intent intent = getIntent();
            String str = (String) "Success Tips";
            intent.getStringExtra("MAIN_CATEGORY_NAME");
            // categoryId stays null when the extra is absent, and it is passed to the load task as
            // is.
            categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");
            toolbarTitle = str;
        } catch (Exception e) {
            Utils.logError(e);
        }
        // This block runs even if the first one failed. In that case toolbarTitle and categoryId
        // keep their constructor value "", or whatever was set before the failure.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.White));
            toolbar.setTitle(toolbarTitle);
            setupToolbar(toolbar);
            toolbar.setNavigationOnClickListener(
                    new NavigationClickListener(13, this));

            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(1));

            // If dispatch throws, no load was started, so the loading dialog is dismissed here
            // rather than left showing.
            try {
                // Load the category's articles on the loader's dispatcher
                ((Dispatcher) loader.executor).dispatch(
                        new AppPreferences(loader, categoryId,
                                new ArticlesCallback(2, this), 27, 0));
            } catch (Exception e) {
                Utils.dismiss(progressDialog);
                Utils.logError(e);
            }
            // This sits outside the inner try, so a failed dispatch still reaches the ad handling.
            AppConfig.handleAds(activity, false);
        } catch (Exception e) {
            Utils.dismiss(progressDialog);
            Utils.logError(e);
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
        if (articles != null) {
            articles = null;
        }
        if (adapter != null) {
            // Each non-null item is released and the list is then dropped. A failure while
            // releasing is only logged, so onDestroy still completes.
            try {
                ArrayList other = adapter.items;
                if (other != null) {
                    other.size();
                    for (ArticleItem articleItem : (ArrayList<ArticleItem>) adapter.items) {
                        if (articleItem != null) {
                            articleItem.release();
                        }
                    }
                    adapter.items = null;
                }
            } catch (Exception e) {
                Utils.logError(e);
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
            recyclerView.invalidate();
        }

        AppPreferences.syncSettings();
        // This relies on onCreate having assigned preferences.
        AppConfig.useDecryption = preferences.getBoolean(
                "USE_DECRYPTION"
        );
    }

    @Override
    public final void onPause() {
        if (adHelper != null) {
            adHelper.pause();
        }
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // When ads are on, back returns without calling finish() here. If anything throws,
        // finish() is still called, so back always leaves.
        try {
            if (AppConfig.adsEnabled) {
                AppConfig.resetAds();
                AppConfig.handleAds(activity, true);
                return;
            }
            finish();
        } catch (Exception e2) {
            finish();
            Utils.logError(e2);
        }
    }
}
