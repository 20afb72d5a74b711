package com.galnonia.secretsofsuccess.activities;

import O2.W_2;

import adapters.ArticlesAdapter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.ArticlesClickListener;
import callbacks.ArticlesQueryListener;
import callbacks.ArticlesRunnable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.Article;

import d2.g_2;

import f.m_2;

import f3.f_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import r4.i_2;
import r4.w_2;
import r4.x_2;
import r4.y_2;

import utils.AdManager;
import utils.Constants;
import utils.Preferences;
import utils.Utils;

/**
 * Article list loaded from Firestore, filtered by tag chips and extended by infinite scrolling.
 * Results live in the static MainActivity.articles, which is shared beyond this screen.
 */
public class ArticlesListActivity extends m_2 {

    /*************
     * Objects
     ***********/
    public ArticlesAdapter adapter                          = null;
    public static final int initialPage                     = 0;

    public RecyclerView recyclerView                        = null;
    public LinearLayout rootLayout                          = null;
    public Dialog loadingDialog                             = null;
    public FrameLayout adContainer;
    public g_2 adHelper;
    public Preferences prefs                                = null;
    public boolean showFullScreenToast                      = false;
    public LinearLayout emptyStateLayout                    = null;
    public MaterialButton retryButton                       = null;
    public FirebaseFirestore firestore;

    public FirebaseAnalytics analytics;

    /**
     * Set when a load-more page comes back empty, and reset whenever a first page loads.
     */
    public            boolean reachedMax                     = false;
    public final      String logTag                          = this.getClass().getSimpleName();

    public ProgressBar progressBar                          = null;

    public ArticlesListActivity self                        = null;

    public ChipGroup tagChipGroup                           = null;
    /**
     * An empty tag means the query that does not filter by tag.
     */
    public String selectedTag                               = "";

    /*************
     *****
     * Setup
     *****
     ***********/

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_articles);

        // Show progress dialog while loading screen
        try {

            self                                            = this;

            rootLayout                                      = findViewById(R.id.all_articles_root);
            loadingDialog                                   = Utils.showLoadingDialog(this);
            analytics                                       = FirebaseAnalytics.getInstance(this);

            try {
                adContainer                                 = findViewById(R.id.adViewContainer_common_top);

                if (AdManager.adsEnabled) {

                    adHelper                                = new g_2(this);

                    adContainer.post(new ArticlesRunnable(this, 0));
                }
            } catch (Exception e) {
                Utils.logException(e);
            }

            firestore                                       = FirebaseFirestore.b();

            // Get preferences
            prefs                                           = Preferences.getInstance(getApplicationContext());

            // Check whether to display full screen toast
            showFullScreenToast                             = prefs.getBoolean("KEY_FULL_SCREEN_ARTICLE_TOAST");

            // The shared list must be non-null, because the size and contains calls later on
            // depend on it.
            if(MainActivity.articles == null){
                MainActivity.articles = new ArrayList<>();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }

        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.all_articles_toolbar);
            toolbar.setTitle(getResources().getString(R.string.title_articles));
            this.A(toolbar);
            toolbar.setNavigationOnClickListener(new ArticlesClickListener(this, 0));

            progressBar = findViewById(R.id.progressBar);

            // Setup recyclerView
            recyclerView = (RecyclerView) findViewById(R.id.all_articles_recycler);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));

            // Infinite scrolling listener
            recyclerView.h(new n0.m_2(RecyclerView.VERTICAL, this));


            // TAGS
            tagChipGroup                                    = ((ChipGroup) findViewById(R.id.tagChipGroup));
            // One chip per tag, trimmed. A null tag array yields no chips.
            if(MainActivity.articleTags != null){
                for(String tag : MainActivity.articleTags){

                    addTagChip(tag.trim());
                }
            }

            tagChipGroup.setOnCheckedStateChangeListener(new S.d_2(24, this));


            // Find the empty state
        try {
            // Looked up in its own try, so a failure here is logged and loadArticles still runs.
            emptyStateLayout = findViewById(R.id.all_articles_empty_state);
            retryButton = findViewById(R.id.retryButton);
            retryButton.setOnClickListener(new ArticlesClickListener(this, 1));
        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            Utils.logException(e);
        }

        loadArticles();

            AdManager.showInterstitialAd(this, false);
        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            Utils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), -1);
            Utils.logException(e);
        }
    }

    /**
     * Queries only when a network is available; otherwise the dialog is dismissed and the
     * no-internet state is shown.
     */
    public final void loadArticles(){

        try {
            if (Utils.isNetworkAvailable(self)) {
                fetchArticles();
            }else{
                Utils.dismissDialog(loadingDialog);
                showNoInternet();
            }
        }catch (Exception e){
            Utils.dismissDialog(loadingDialog);
            Utils.logException(e);
        }
    }


    /**
     * Adds one checkable filter chip to the group. The chip that matches the trimmed first tag
     * starts checked.
     */
    public final void addTagChip(String tag){

        try {
            Chip chip = new Chip(this, null);
            chip.setChipDrawable(f_2.s(self, null, 0, R.style.Widget_MaterialComponents_Chip_Filter));
            chip.setText(tag);
            chip.setCheckable(true);
            chip.setMinimumWidth(200);
            chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagChipGroup.addView(chip);

            // If articleTags is empty this index throws. The chip is already added at that point,
            // so only the preselection is lost.
            if(tag.equals(MainActivity.articleTags[0].trim())){
                chip.setChecked(true);
            }
        }catch (Exception e){
            Utils.logException(e);
        }
    }

    /**
     * An empty selectedTag uses the "type" query; any other value filters on the "tags" array.
     * Both sides fetch at most Constants.articlesLimit documents. A null selectedTag takes the tag
     * branch with a null value.
     */
    public final void fetchArticles(){

        try{
            // Populate if internet connection is on
            w_2 query                            = firestore.a(Constants.articlesCollection);

            if(selectedTag != null && selectedTag.isEmpty()) {
                query.i("Quotes", "type")
                        .d()
                        .c(Constants.articlesLimit)
                        .b()
                        .r(new ArticlesQueryListener(this, 2));
            } else{

                // With a one-element list, ARRAY_CONTAINS_ANY matches documents whose tags array
                // holds exactly that tag.
                List<String> selectedCategory = Arrays.asList(new String[]{selectedTag});
                i_2 fieldPath                    = i_2.a("tags");
                r4.m_2 queryFilter               = new r4.m_2(fieldPath, t4.m_2.ARRAY_CONTAINS_ANY, selectedCategory);

                query.h(queryFilter)
                        .d()
                        .c(Constants.articlesLimit)
                        .b()
                        .r(new ArticlesQueryListener(this, 3));
            }
        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            progressBar.setVisibility(View.GONE);
            Utils.logException(e);
        }

        // Logged even when building the query threw.
        Utils.logEvent(analytics, logTag, "ARTICLE", "FETCH_ONLINE");
    }

    /**
     * Handles the first page. A non-empty result replaces the shared list, resets reachedMax and
     * stores the last document as the paging cursor. On an empty or failed result, existing
     * articles are reshuffled and redisplayed, or the no-articles state is shown if there are
     * none.
     */
    public final void onFetchResult(W2.i_2 task){

        try {

            if (task.p()) {

                if (!((y_2) task.l()).u.b.t.isEmpty()) {
                    ((y_2) task.l()).size();
                    // A first-page result starts the list over instead of appending to it.
                    MainActivity.articles            = new ArrayList<>();
                    reachedMax                      = false;

                    // Get last document
                    y_2 snapshot                     = (y_2) task.l();
                    // The snapshot is known to be non-empty, so size() - 1 is at least 0. For
                    // example, 10 documents put the cursor at index 9.
                    MainActivity.lastArticleDocument = (x_2) snapshot.g().get(snapshot.size() - 1);

                    Iterator iterator                = ((y_2) task.l()).iterator();
                    while (iterator.hasNext()) {
                        x_2 document                 = (x_2) iterator.next();

                        document.b.t.e();
                        Objects.toString(document.b());
                        Article quote                = (Article) document.e();

                        MainActivity.articles.add(quote);
                    }

                    // Display quotes
                    showArticles();

                    Utils.logEvent(analytics, logTag, "ARTICLE", "FETCH_ONLINE_SUCCESS");
                } else {
                    // The result is empty but earlier articles exist, so they are reused in a new
                    // order rather than showing an empty state.
                    if(MainActivity.articles != null && MainActivity.articles.size() > 0) {

                        // Reorder list in mixed order
                        Collections.shuffle(MainActivity.articles);

                        if (adapter != null) {

                            // Invalidate adapter
                            adapter.d();
                        }

                        new Handler().postDelayed(new ArticlesRunnable
                                (this, 2), 100);

                        Utils.logEvent(analytics, logTag, "ARTICLE", "FETCH_FAILED");
                    } else {
                        showNoArticles();
                    }

                    Utils.dismissDialog(loadingDialog);
                }
            } else {

                Objects.toString(task.k());

                // Display quotes
                if(MainActivity.articles != null && MainActivity.articles.size() > 0) {

                    // Reorder list in mixed order
                    Collections.shuffle(MainActivity.articles);

                    // On failure the delayed runnable is posted only when an adapter exists. The
                    // empty-result branch above posts it either way.
                    if(adapter != null) {

                        // Invalidate adapter
                        adapter.d();

                        new Handler().postDelayed(new ArticlesRunnable
                                (this, 3), 100);
                    }

                    Utils.logEvent(analytics, logTag, "ARTICLE", "FETCH_FAILED");
                } else {
                    showNoArticles();
                }

                Utils.dismissDialog(loadingDialog);
            }
        } catch (Exception e) {
            Utils.logException(e);
            Utils.dismissDialog(loadingDialog);

            e.getMessage();
        }

        // Hidden in every outcome, including after a caught exception.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Handles a load-more page. Documents not already shown are appended, and an empty page sets
     * reachedMax.
     */
    public final void onLoadMoreResult(W2.i_2 task){

        try {

            if (task.p()) {

                if (!((y_2) task.l()).u.b.t.isEmpty()) {

                    ((y_2) task.l()).size();
                    y_2 snapshot                     = (y_2) task.l();
                    MainActivity.lastArticleDocument = (x_2) snapshot.g().get(snapshot.size() - 1);

                    // Create a dummy list
                    ArrayList<Article> newItems       =  new ArrayList<>();

                    Iterator iterator                 = ((y_2) task.l()).iterator();
                    while (iterator.hasNext()) {
                        x_2 document                  = (x_2) iterator.next();

                        document.b.t.e();
                        Objects.toString(document.b());

                        // Also check this item does not exist
                        Article quote                 = (Article) document.e();

                        // Skips articles already in the shared list or earlier in this page. Both
                        // checks use Article.equals, so duplicates by that equality appear once.
                        if(!MainActivity.articles.contains(quote) && !newItems.contains(quote)){

                            // Add item to new list
                            newItems.add(quote);
                            continue;
                        }

                        int id = quote.id;
                    }

                    // Only the new page is shuffled, so items already on screen keep their order.
                    if(newItems.size() > 0) {

                        // Reorder list in mixed order
                        Collections.shuffle(newItems);
                    }

                    // Add item to main list
                    for(Article item : newItems){
                        // Items go to the shared list here and are passed separately to the
                        // adapter below.
                        MainActivity.articles.add(item);
                    }

                    // Replace adapter items
                    if(adapter != null) {
                        adapter.addItems(newItems);

                        // Reset adapter
                        adapter.d();
                    }

                    Utils.logEvent(analytics, logTag, "ARTICLE", "FETCH_LOAD_MORE_SUCCESS");
                } else {
                    // An empty page marks the end of the collection.
                    reachedMax = true;
                    Utils.logEvent(analytics, logTag, "ARTICLE", "REACHED_MAX");
                }

            } else {
                Objects.toString(task.k());
                Utils.dismissDialog(loadingDialog);
                Utils.logEvent(analytics, logTag, "ARTICLE", "FETCH_LOAD_MORE_FAILED");

            }
        } catch (Exception e) {
            Utils.logException(e);
            Utils.dismissDialog(loadingDialog);

            e.getMessage();
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shuffles the whole shared list and builds a fresh adapter each time. The previous adapter is
     * cleared first.
     */
    public final void showArticles(){

        try {

            // Reorder list in mixed order
            if (MainActivity.articles != null && MainActivity.articles.size() > 0) {
                Collections.shuffle(MainActivity.articles);
            }

            // Reset adapter
            if (adapter != null) {
                adapter.clear();
            }

            // Set adapter
            adapter = new ArticlesAdapter(this, MainActivity.articles);

            // Set current layout
            recyclerView.setAdapter(adapter);

            // Listen for events in adapter
            adapter.listener = new W_2(21, this);

            // The follow-up runnable waits Utils.loaderDelay milliseconds.
            new Handler().postDelayed(new ArticlesRunnable(this, 1), Utils.loaderDelay);
        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            Utils.logException(e);
        }
    }

    public final void showNoInternet(){

        try{
            // Show empty state
            emptyStateLayout.setVisibility(View.VISIBLE);

            // Set animation for image
            AppCompatImageView image  = findViewById(R.id.no_internet_image);
            // Moves the image 60 px up over 1000 ms, after a 600 ms delay.
            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationY", new float[]{-60});
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.start();

            Utils.logEvent(analytics, logTag, "ARTICLE", "NO_INTERNET");
        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            Utils.logException(e);
        }
    }

    /**
     * Reuses the no-internet empty state, swapping in the no-articles image and message. The retry
     * button is hidden.
     */
    public final void showNoArticles(){

        try{
            // Show empty state
            emptyStateLayout.setVisibility(View.VISIBLE);

            // Set animation for image
            MaterialTextView text  = findViewById(R.id.message);
            AppCompatImageView image  = findViewById(R.id.no_internet_image);
            image.setImageResource(R.drawable.no_articles);

            text.setText(R.string.no_articles_message);

            if(retryButton != null){
                retryButton.setVisibility(View.GONE);
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationY", new float[]{-60});
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.start();

        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            Utils.logException(e);
        }
    }

    /*******************
     *****
     * Lifecycle
     *****
     *****************/

    // Handle back button
    @Override
    public final void onBackPressed() {

        try {
            // Without ads, back finishes immediately. With ads, the action counter goes up and
            // control passes to showInterstitialAd.
            if(!AdManager.adsEnabled){
                finish();
                return;
            }

            AdManager.incrementActionCount();
            AdManager.showInterstitialAd(this, true);
        } catch (Exception e) {
            // Finish on failure so that back always leaves the screen.
            finish();
            Utils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(adHelper != null){
            adHelper.a();
        }

        /*** ADAPTER ****/
        if(adapter != null){
            adapter.clear();
        }
    }


    @Override
    public final void onPause() {

        if(adHelper != null){
            adHelper.c();
        }

        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();

        if(adHelper != null){
            adHelper.d();
        }

        if(recyclerView != null) {
            recyclerView.invalidate();
        }

        // Preferences
        getApplicationContext();
        // Settings are re-read on every resume, so changes made on another screen take effect
        // here.
        Preferences.refreshSettings();
    }
}
