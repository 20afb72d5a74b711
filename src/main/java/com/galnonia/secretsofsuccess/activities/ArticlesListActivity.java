/*
 * Shows a paged list of articles from a Firestore collection, filtered by a tag the user picks
 * from chips. loadArticles checks the network and either calls fetchArticles or shows the
 * no-internet state. onFetchResult replaces the static MainActivity.articles list, stores the
 * page's last document as the paging cursor and calls showArticles to rebuild the adapter.
 * Scrolling to the bottom runs the same query after that cursor, and onLoadMoreResult appends new
 * items, or sets reachedMax once a page comes back empty. Changing the chip clears the list and
 * cursor and starts over; the retry button reloads without clearing.
 */
package com.galnonia.secretsofsuccess.activities;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.Filter;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.ArticlesAdapter;
import com.galnonia.secretsofsuccess.models.Article;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ArticlesListActivity extends AppCompatActivity {

    /*************
     * Objects
     ***********/
    public ArticlesAdapter adapter                          = null;
    public static final int initialPage                     = 0;

    public RecyclerView recyclerView                        = null;
    public LinearLayout rootLayout                          = null;
    /**
     * Replaced by a new dialog on each chip change or retry. The paths that end a load close
     * whichever dialog this field holds at that moment.
     */
    public ProgressDialog loadingDialog                     = null;
    public FrameLayout adContainer;
    public AdView adHelper;
    public AppPreferences prefs                             = null;
    public boolean showFullScreenToast                      = false;
    public LinearLayout emptyStateLayout                    = null;
    public MaterialButton retryButton                       = null;
    /**
     * The one Firestore instance used by both the first-page and the next-page queries.
     */
    public FirebaseFirestore firestore;

    public FirebaseAnalytics analytics;

    /**
     * Set when a next page comes back empty, which stops the scroll listener from requesting more.
     * Only a first-page fetch that returns documents resets it.
     */
    public            boolean reachedMax                     = false;
    public final      String logTag                          = this.getClass().getSimpleName();

    /**
     * Shown while a next page loads, and hidden at the end of both result handlers.
     */
    public ProgressBar progressBar                          = null;

    public ArticlesListActivity self                        = null;

    public ChipGroup tagChipGroup                           = null;
    /**
     * Empty means no tag, and both queries then filter on type equal to Quotes instead of the tags
     * array. It starts empty, so the first load uses that query even though addTagChip shows the
     * first chip as checked.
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
            loadingDialog                                   = AppUtils.showProgressDialog(this);
            analytics                                       = FirebaseAnalytics.getInstance(this);

            try {
                adContainer                                 = findViewById(R.id.adViewContainer_common_top);

                if (AdManager.adsEnabled) {

                    adHelper                                = new AdView(this);

                    // Posted to the container, so the banner is built on a later pass of the main
                    // thread's queue, after onCreate returns.
                    adContainer.post(() -> AdManager.showBannerAd(this, adContainer, adHelper));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            firestore                                       = FirebaseFirestore.getInstance();

            // Get preferences
            prefs                                           = AppPreferences.getInstance(getApplicationContext());

            // Check whether to display full screen toast
            showFullScreenToast                             = prefs.getBoolean("KEY_FULL_SCREEN_ARTICLE_TOAST", false);

            // The article list is held as a static on MainActivity and reused across visits; it is
            // only created here when still null.
            if(MainActivity.articles == null){
                MainActivity.articles = new ArrayList<>();
            }
            // Nothing else sets the tags: they come from the app's article_tags array.
            if(MainActivity.articleTags == null){
                MainActivity.articleTags = getResources().getStringArray(R.array.article_tags);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        try {

            Toolbar toolbar = findViewById(R.id.all_articles_toolbar);
            toolbar.setTitle(getResources().getString(R.string.title_articles));
            this.setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());

            progressBar = findViewById(R.id.progressBar);

            // Setup recyclerView
            recyclerView = findViewById(R.id.all_articles_recycler);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // Infinite scrolling listener: at the end of the list, the next page of the same query
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // Returns unless the user scrolled down, more pages may exist, a cursor from a
                    // first page is held, and the list cannot scroll further down. Nothing blocks
                    // a second request while one is pending, so onLoadMoreResult skips articles
                    // already held.
                    if (dy <= 0 || reachedMax || MainActivity.lastArticleDocument == null || view.canScrollVertically(1)) {
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    Query query = firestore.collection(Constants.articlesCollection);
                    // Makes the same filter choice as fetchArticles, so the next page continues
                    // the query that produced the first.
                    query = selectedTag != null && selectedTag.isEmpty() ? query.whereEqualTo("type", "Quotes")
                            : query.where(Filter.arrayContainsAny(FieldPath.of("tags"), Arrays.asList(selectedTag)));
                    // startAfter the stored last document, under the same orderBy on id, continues
                    // where the previous page ended. For example, if articlesLimit were 10, the
                    // second call would return the documents ranked 11 to 20.
                    query.orderBy("id")
                            .startAfter(MainActivity.lastArticleDocument)
                            .limit(Constants.articlesLimit)
                            .get()
                            .addOnCompleteListener(task -> onLoadMoreResult(task));
                }
            });


            // TAGS
            tagChipGroup                                    = findViewById(R.id.tagChipGroup);
            // Chips are added before the checked-change listener is attached below, so checking
            // the first chip inside addTagChip does not start a load.
            if(MainActivity.articleTags != null){
                for(String tag : MainActivity.articleTags){

                    addTagChip(tag.trim());
                }
            }

            // A chip change drops the old results and cursor, shows a new dialog and reloads page
            // one. Clearing the selection sets selectedTag to empty, which returns to the type
            // query.
            tagChipGroup.setOnCheckedChangeListener((group, checkedId) -> {
                Chip checked = group.findViewById(checkedId);
                selectedTag = checked == null ? "" : checked.getText().toString();
                // The earlier tag's articles and paging cursor don't stand for the new tag.
                MainActivity.articles.clear();
                MainActivity.lastArticleDocument = null;
                loadingDialog = AppUtils.showProgressDialog(this);
                loadArticles();
            });


            // Find the empty state
        try {
            // Retry hides the empty state and reloads without clearing the list, so onFetchResult
            // can fall back to articles already held.
            emptyStateLayout = findViewById(R.id.all_articles_empty_state);
            retryButton = findViewById(R.id.retryButton);
            retryButton.setOnClickListener(v -> {
                emptyStateLayout.setVisibility(View.GONE);
                loadingDialog = AppUtils.showProgressDialog(this);
                loadArticles();
            });
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }

        // The first load runs while selectedTag is still empty.
        loadArticles();

            AdManager.showInterstitialAds(this, false);
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
        }
    }

    public final void loadArticles(){

        try {
            // Without a network the dialog is closed before the empty state appears, so
            // showNoInternet does not close it.
            if (AppUtils.isNetworkAvailable(self)) {
                fetchArticles();
            }else{
                AppUtils.dismissDialog(loadingDialog);
                showNoInternet();
            }
        }catch (Exception e){
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }


    /**
     * Adds one checkable filter chip to the group. The chip whose text matches the trimmed first
     * entry of MainActivity.articleTags starts checked. Each chip has its own catch, so a failing
     * tag does not stop the rest.
     */
    public final void addTagChip(String tag){

        try {
            Chip chip = new Chip(this, null);
            chip.setChipDrawable(ChipDrawable.createFromAttributes(self, null, 0, R.style.Widget_MaterialComponents_Chip_Filter));
            chip.setText(tag);
            chip.setCheckable(true);
            // setMinimumWidth takes pixels, not dp, so the chip's minimum width on screen depends
            // on density.
            chip.setMinimumWidth(200);
            chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagChipGroup.addView(chip);

            if(tag.equals(MainActivity.articleTags[0].trim())){
                chip.setChecked(true);
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    /**
     * Starts the first-page query, whose result arrives in onFetchResult through the completion
     * listener. The FETCH_ONLINE event is logged after the try, so it is sent even when building
     * the query threw.
     */
    public final void fetchArticles(){

        try{
            // Populate if internet connection is on
            Query query                          = firestore.collection(Constants.articlesCollection);

            // Firestore queries are immutable, so each chain is built and started in one
            // expression rather than stored back into query.
            if(selectedTag != null && selectedTag.isEmpty()) {
                query.whereEqualTo("type", "Quotes")
                        .orderBy("id")
                        .limit(Constants.articlesLimit)
                        .get()
                        .addOnCompleteListener(task -> onFetchResult(task));
            } else{

                // arrayContainsAny with a one-element list matches any document whose tags array
                // holds the selected tag.
                List<String> selectedCategory = Arrays.asList(selectedTag);
                FieldPath fieldPath              = FieldPath.of("tags");
                Filter queryFilter               = Filter.arrayContainsAny(fieldPath, selectedCategory);

                query.where(queryFilter)
                        .orderBy("id")
                        .limit(Constants.articlesLimit)
                        .get()
                        .addOnCompleteListener(task -> onFetchResult(task));
            }
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            progressBar.setVisibility(View.GONE);
            AppUtils.logException(e);
        }

        AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "FETCH_ONLINE");
    }

    /**
     * Handles a first-page result. Returned documents replace the list, reset reachedMax and set
     * the cursor. An empty page or a failed task keeps the list already held and only reshuffles
     * it, falling back to the no-articles state when that list is empty.
     */
    public final void onFetchResult(Task<QuerySnapshot> task){

        try {

            if (task.isSuccessful()) {

                if (!task.getResult().isEmpty()) {
                    // Replaces the static list outright, so results from an earlier tag or an
                    // earlier load never mix in.
                    MainActivity.articles            = new ArrayList<>();
                    reachedMax                      = false;

                    // Get last document
                    QuerySnapshot snapshot           = task.getResult();
                    // The page's last document becomes the cursor that startAfter continues from;
                    // for example, a page of 10 stores the document at index 9.
                    MainActivity.lastArticleDocument = snapshot.getDocuments().get(snapshot.size() - 1);

                    Iterator<DocumentSnapshot> iterator = task.getResult().iterator();
                    while (iterator.hasNext()) {
                        DocumentSnapshot document     = iterator.next();

                        // toObject maps the document's fields onto an Article.
                        Article quote                = document.toObject(Article.class);

                        MainActivity.articles.add(quote);
                    }

                    // Display quotes
                    showArticles();

                    AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "FETCH_ONLINE_SUCCESS");
                } else {
                    // Reached when the fetch returns no documents. A list kept from earlier is
                    // reshuffled and shown again 100 ms later; after a chip change the list was
                    // cleared, so this leads to the no-articles state.
                    if(MainActivity.articles != null && MainActivity.articles.size() > 0) {

                        // Reorder list in mixed order
                        Collections.shuffle(MainActivity.articles);

                        if (adapter != null) {

                            // Invalidate adapter
                            adapter.notifyDataSetChanged();
                        }

                        // showArticles runs later and schedules its own dismissal, but the call
                        // after this branch closes the dialog at once anyway.
                        new Handler().postDelayed(() -> showArticles(), 100);

                        AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "FETCH_FAILED");
                    } else {
                        showNoArticles();
                    }

                    AppUtils.dismissDialog(loadingDialog);
                }
            } else {

                // Display quotes
                if(MainActivity.articles != null && MainActivity.articles.size() > 0) {

                    // Reorder list in mixed order
                    Collections.shuffle(MainActivity.articles);

                    // Unlike the empty-page branch, the redisplay here is only scheduled when an
                    // adapter already exists.
                    if(adapter != null) {

                        // Invalidate adapter
                        adapter.notifyDataSetChanged();

                        new Handler().postDelayed(() -> showArticles(), 100);
                    }

                    AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "FETCH_FAILED");
                } else {
                    showNoArticles();
                }

                AppUtils.dismissDialog(loadingDialog);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }

        // Outside the try, so the bottom progress bar is hidden whatever happened above.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Handles a next-page result from the scroll listener, appending to the list rather than
     * replacing it.
     */
    public final void onLoadMoreResult(Task<QuerySnapshot> task){

        try {

            if (task.isSuccessful()) {

                if (!task.getResult().isEmpty()) {

                    QuerySnapshot snapshot           = task.getResult();
                    // The cursor moves to this page's last document before filtering, so the next
                    // scroll continues after it even when every document here was already held.
                    MainActivity.lastArticleDocument = snapshot.getDocuments().get(snapshot.size() - 1);

                    // Create a dummy list
                    ArrayList<Article> newItems       =  new ArrayList<>();

                    Iterator<DocumentSnapshot> iterator = task.getResult().iterator();
                    while (iterator.hasNext()) {
                        DocumentSnapshot document      = iterator.next();

                        // Also check this item does not exist
                        Article quote                 = document.toObject(Article.class);

                        // Relies on Article.equals to recognise an item already in the list or
                        // already taken from this page.
                        if(!MainActivity.articles.contains(quote) && !newItems.contains(quote)){

                            // Add item to new list
                            newItems.add(quote);
                        }
                    }

                    if(newItems.size() > 0) {

                        // Reorder list in mixed order
                        Collections.shuffle(newItems);
                    }

                    // Add item to main list
                    for(Article item : newItems){
                        MainActivity.articles.add(item);
                    }

                    // Replace adapter items
                    if(adapter != null) {
                        // The same new items go into both the static list and the adapter.
                        adapter.addItems(newItems);

                        // Reset adapter
                        adapter.notifyDataSetChanged();
                    }

                    AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "FETCH_LOAD_MORE_SUCCESS");
                } else {
                    // An empty page means no more results. The scroll listener stops requesting
                    // until a first-page fetch returns documents again.
                    reachedMax = true;
                    AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "REACHED_MAX");
                }

            } else {
                // A failed page leaves reachedMax and the cursor unchanged, so the next scroll to
                // the bottom asks for the same page again.
                AppUtils.dismissDialog(loadingDialog);
                AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "FETCH_LOAD_MORE_FAILED");

            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh adapter over MainActivity.articles. A tap opens ArticleSourceActivity with
     * the article's url, title and source flag under the three extra keys that activity reads.
     */
    public final void showArticles(){

        try {

            // Reorder list in mixed order
            if (MainActivity.articles != null && MainActivity.articles.size() > 0) {
                // Shuffled on every display, so the order also changes on the 100 ms redisplays
                // after an empty or failed fetch.
                Collections.shuffle(MainActivity.articles);
            }

            // Reset adapter
            if (adapter != null) {
                // The previous adapter is cleared before a new one takes its place.
                adapter.clear();
            }

            // Set adapter
            adapter = new ArticlesAdapter(this, MainActivity.articles);

            // Set current layout
            recyclerView.setAdapter(adapter);

            // Listen for events in adapter
            adapter.listener = article -> startActivity(new Intent(this, ArticleSourceActivity.class)
                    .putExtra("SOURCE_URL", article.sourceUrl)
                    .putExtra("SOURCE_TITLE", article.title)
                    .putExtra("SHOW_SOURCE", article.showSource));

            // The follow-up runnable waits AppUtils.delayMillis milliseconds, then dismisses the dialog.
            new Handler().postDelayed(() -> AppUtils.dismissDialog(loadingDialog), AppUtils.delayMillis);
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Shows the empty state with its retry button and lifts the image 60 pixels over one second
     * after a 0.6 second delay. On the no-network path loadArticles has already closed the dialog.
     */
    public final void showNoInternet(){

        try{
            // Show empty state
            emptyStateLayout.setVisibility(View.VISIBLE);

            // Set animation for image
            AppCompatImageView image  = findViewById(R.id.no_internet_image);
            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationY", new float[]{-60});
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.start();

            AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "ARTICLE", "NO_INTERNET");
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Reuses the no-internet layout: it swaps in the no-articles image and message, hides the
     * retry button, and plays the same lift animation.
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
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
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
            // With ads off the screen closes at once. Otherwise the press is counted and handed to
            // the interstitial call, and finish is called only on the ads-off and failure paths.
            if(!AdManager.adsEnabled){
                finish();
                return;
            }

            AdManager.incrementUserClicks();
            AdManager.showInterstitialAds(this, true);
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if(adHelper != null){
            adHelper.destroy();
        }

        /*** ADAPTER ****/
        if(adapter != null){
            // Only the adapter is cleared. The static article list, cursor and tags on
            // MainActivity stay for the next visit.
            adapter.clear();
        }
    }


    @Override
    public final void onPause() {

        if(adHelper != null){
            adHelper.pause();
        }

        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();

        if(adHelper != null){
            adHelper.resume();
        }

        if(recyclerView != null) {
            // invalidate only asks the list to redraw; unlike notifyDataSetChanged it does not
            // rebind the rows.
            recyclerView.invalidate();
        }

        // Preferences
        // Settings are re-read on every resume, so changes made on another screen take effect
        // here.
        AppPreferences.getInstance(getApplicationContext()).decodeKey(this);
    }
}
