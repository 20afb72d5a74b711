/*
 * Lists the quotes of one category, or the user's bookmarked quotes, and opens a tapped one in
 * DetailTopicActivity. onCreate reads the category name and id from the launching intent and asks
 * QuoteRepository for the matching quotes. The MainThreadDispatcher callback stores them in the
 * static topics list, then calls setupAdapter, or animateEmptyState when none came back. A
 * progress dialog covers the wait and is closed by whichever of those ends the load, or by a catch
 * block. The lifecycle methods pause, resume and destroy the banner ad, and onDestroy also closes
 * the repository's database and clears topics.
 */
package com.galnonia.secretsofsuccess.activities;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.OnItemClickListener;
import com.galnonia.secretsofsuccess.adapters.TopicAdapter;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import java.util.ArrayList;

public class AllTopicsListActivity extends AppCompatActivity {

    /*************
     * Variables
     ***********/

    public static ArrayList<Quote> topics                              = null;

    /*************
     * Objects
     ***********/

    // Layout elements
    public LinearLayout rootLayout                              = null;
    public RecyclerView recyclerView                            = null;

    /**
     * Created at the start of onCreate. It is closed after setupAdapter's delay, by
     * animateEmptyState, or by any catch block that ends the load.
     */
    public ProgressDialog loadingDialog;
    /**
     * Only created when AdManager.adsEnabled is true, so the lifecycle methods check it for null
     * before pausing, resuming or destroying it.
     */
    public AdView adHelper;
    public TopicAdapter adapter                                 = null;
    public AppPreferences prefs                                 = null;
    public String categoryName                                  = "";
    public String categoryId                                    = "";
    public AppCompatImageView headerImage                       = null;
    /**
     * Read once from KEY_FULL_SCREEN_MODE_TOAST in onCreate. A tap writes the preference but
     * leaves this field as it is, so the change only shows the next time the screen is created.
     */
    public boolean showFullScreenToast                          = false;
    public FrameLayout adContainer;

    /**
     * Runs both the bookmark query and the category query; onDestroy closes its database and drops
     * it.
     */
    public QuoteRepository topicsLoader                         = null;

    public FirebaseAnalytics analytics;

    public final String logTag                                  = this.getClass().getSimpleName();

    /*************
     *****
     * Setup
     *****
     ***********/

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_all_topics);

        // A failure in this block shows the generic snackbar and closes the dialog. The second
        // block below still runs afterwards, with whatever fields were set before the failure.
        try {

            rootLayout                      = findViewById(R.id.all_topics_root);
            recyclerView                    = findViewById(R.id.all_topics_recycler);

            // Show the loading dialog as the adapter has not been loaded yet
            loadingDialog = AppUtils.showProgressDialog(this);

            // Ad setup has its own catch, so a banner failure is only logged and the intent,
            // preference and repository setup that follows still runs.
            try {

                adContainer                 = findViewById(R.id.adViewContainer_common);

                if (AdManager.adsEnabled) {

                    adHelper                = new AdView(this);

                    // Posted to the container, so the banner is built on a later pass of the main
                    // thread's message queue, after this onCreate has returned.
                    adContainer.post(() -> AdManager.showBannerAd(this, adContainer, adHelper));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            Intent intent                    = getIntent();

            // Both extras are read as strings. In the non-bookmark branch categoryId is later
            // parsed as an int for the header image.
            categoryName                     = intent.getStringExtra("MAIN_CATEGORY_NAME");
            categoryId                       = intent.getStringExtra("MAIN_CATEGORY_ID");

            // Get preferences
            prefs                           = AppPreferences.getInstance(getApplicationContext());
            prefs.decodeKey(this);

            // Check whether to display full screen toast
            showFullScreenToast             = prefs.getBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);

            topicsLoader = new QuoteRepository(this);

            analytics                       = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }

        try {
            AppCompatImageView backButton      = findViewById(R.id.toggle_grid_list);
            backButton.setOnClickListener(v -> onBackPressed());

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // This second manager replaces the one set just above, so the list uses this instance
            // with an explicit vertical orientation.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);

            // Set image for category
            headerImage                     = findViewById(R.id.header);

            // The name BOOKMARKS selects the favourites query instead of a category. If the name
            // extra is absent, equals throws here and the catch below handles it.
            if(categoryName.equals("BOOKMARKS")){
                // Favourites are fetched without using the category id extra. onResult hands the
                // list to setupAdapter, or to the empty state when it is empty.
                topicsLoader.getFavouriteQuotesExcludingCategory100(new MainThreadDispatcher<ArrayList<Quote>>() {
                    @Override
                    protected void onResult(ArrayList<Quote> quotes) {
                        // No bookmarks: the empty state as the layout has it
                        topics = quotes;
                        if (quotes.size() > 0) setupAdapter(); else animateEmptyState(AllTopicsListActivity.this, false);
                    }
                });

                // Renamed for display. The header title set below uses this form, and so does the
                // STORY_CATEGORY_NAME extra, because the click listener reads the field at tap
                // time.
                categoryName                    = "Bookmarks";
                Glide.with(this).load(R.drawable.ic_loop).placeholder(R.drawable.ic_loop).into(headerImage);
            }else{
                topicsLoader.getQuotesByCategory(categoryId, new MainThreadDispatcher<ArrayList<Quote>>() {
                    @Override
                    protected void onResult(ArrayList<Quote> quotes) {
                        // A category the app lists but whose topics the database lacks: the
                        // shipped database is older than the app, so the expired variant shows
                        topics = quotes;
                        if (quotes.size() > 0) setupAdapter(); else animateEmptyState(AllTopicsListActivity.this, true);
                    }
                });

                // Integer.parseInt throws NumberFormatException for a missing or non-numeric id;
                // the catch below then shows the error snackbar and closes the dialog.
                Glide.with(this).load(AppUtils.loadCategoryBackground(this, Integer.parseInt(categoryId))).placeholder(R.drawable.ic_loop).into(headerImage);
            }
            ((TextView) findViewById(R.id.header_title)).setText(categoryName);

            AdManager.showInterstitialAds(this, false);

        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Builds the adapter over the static topics list and wires taps. Its only callers are the two
     * repository callbacks, and each calls it only when the list is non-empty.
     */
    public final void setupAdapter() {
        try {

            // Set adapter
            adapter = new TopicAdapter(this, topics, 2);

            // Set current layout
            recyclerView.setAdapter(adapter);

            // A tap on a topic opens it in the reader, with its place in topics
            OnItemClickListener itemListener = (itemView, position) -> {
                AdManager.incrementUserClicks();
                // The first tap marks the hint as seen in preferences, so the long-press snackbar
                // below stops appearing on later visits.
                if (!showFullScreenToast) {
                    prefs.putBoolean("KEY_FULL_SCREEN_MODE_TOAST", true);
                }
                // position indexes the same static list the adapter was built from, so the two
                // must stay in step.
                Quote topic = topics.get(position);
                Intent detailIntent = new Intent(this, DetailTopicActivity.class);
                detailIntent.putExtra("STORY_POS", position);
                detailIntent.putExtra("STORY_CATEGORY_NAME", categoryName);
                // Every field goes through String.valueOf, so the reader receives strings, and a
                // null field arrives as the text "null".
                detailIntent.putExtra("STORY_DESCRIPTION", String.valueOf(topic.getDescription()));
                detailIntent.putExtra("STORY_TITLE", String.valueOf(topic.getTitle()));
                detailIntent.putExtra("STORY_ID", String.valueOf(topic.getId()));
                detailIntent.putExtra("STORY_CAT_ID", String.valueOf(topic.getCategoryId()));
                detailIntent.putExtra("STORY_READ", String.valueOf(topic.getRead()));
                detailIntent.putExtra("STORY_FAVOURITE", String.valueOf(topic.getFavourite()));
                startActivity(detailIntent);
            };
            adapter.listener = itemListener;

            // Given its callers, topics.size() is always above zero here, so in practice the hint
            // depends only on the preference.
            if (showFullScreenToast == false && topics.size() > 0) {
                //Set tip
                AppUtils.showSnackbar(rootLayout, recyclerView, getString(R.string.hint_long_press_fullscreen), Snackbar.LENGTH_SHORT);
            }

            // The loading dialog closes AppUtils.delayMillis milliseconds later.
            new Handler().postDelayed(() -> AppUtils.dismissDialog(loadingDialog), AppUtils.delayMillis);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Static, so it takes the activity explicitly. When databaseExpired is true, the image and
     * message switch to the expired-database variant; otherwise the layout defaults stay. The
     * loading dialog is dismissed on both success and failure.
     */
    public static void animateEmptyState(AllTopicsListActivity activity, boolean databaseExpired){

        try{
            // Show empty state
            activity.findViewById(R.id.empty_state).setVisibility(View.VISIBLE);

            // Set animation for image
            AppCompatImageView image  = activity.findViewById(R.id.empty_state_image);
            TextView text       = activity.findViewById(R.id.empty_state_message);

            if(databaseExpired) {
                image.setImageResource(R.drawable.icon_file);
                text.setText(activity.getString(R.string.expired_db_message));
            }

            // With a single target value the animator starts from the image's current
            // translationY. From 0 it moves to -60, lifting the image 60 pixels over 1000 ms after
            // a 600 ms delay.
            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationY", new float[]{-60});
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.start();

            AppUtils.dismissDialog(activity.loadingDialog);
        } catch (Exception e) {
            AppUtils.dismissDialog(activity.loadingDialog);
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
            // the interstitial call; this method calls finish only on the ads-off and failure
            // paths.
            if(!AdManager.adsEnabled){
                finish();
                return;
            }

            AdManager.incrementUserClicks();
            AdManager.showInterstitialAds(this, true);
        } catch (Exception e) {
            // Any failure on the ad path still closes the screen.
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

        if(adContainer != null){
            adContainer.removeAllViews();
        }

        if(topicsLoader != null){
            topicsLoader.closeDatabase();
            topicsLoader = null;
        }

        // topics is static, so nulling it here also drops the list for any other live instance of
        // this activity.
        if(topics != null){
            topics = null;
        }
    }


    @Override
    public final void onPause() {

        // The banner is paused before super.onPause, and onResume resumes it after super.onResume.
        if(adHelper != null){
            adHelper.pause();
        }

        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Refresh data
        if(adapter != null){
            // Rebinds every row against topics, so changes to its items made while this screen was
            // hidden are redrawn.
            adapter.notifyDataSetChanged();
        }

        if(adHelper != null){
            adHelper.resume();
        }

        // Preferences
        // The key is made ready again on every resume. USE_DECRYPTION is then copied into the
        // global AdManager flag.
        AppPreferences.getInstance(this).decodeKey(this);

        // Toggle decryption
        AdManager.useDecryption = prefs.getBoolean("USE_DECRYPTION", false);
    }
}
