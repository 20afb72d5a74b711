package com.galnonia.secretsofsuccess.activities;

import O2.k_2;

import X4.e_2;

import adapters.TopicsAdapter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.TopicsCallback;
import callbacks.TopicsRunnable;

import com.bumptech.glide.n_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;

import d2.g_2;

import f.W_2;
import f.b_2;
import f.m_2;

import java.util.ArrayList;

import utils.AdManager;
import utils.Preferences;
import utils.Utils;

/**
 * Lists the topics of one category, or the bookmarked topics when the category name is
 * "BOOKMARKS". The loaded list is kept in the static topics field, which setupAdapter reads.
 */
public class AllTopicsListActivity extends m_2{

    /*************
     * Variables
     ***********/

    public static ArrayList topics                              = null;

    /*************
     * Objects
     ***********/

    // Layout elements
    public LinearLayout rootLayout                              = null;
    public RecyclerView recyclerView                            = null;

    public Dialog loadingDialog;
    public g_2 adHelper;
    public TopicsAdapter adapter                                = null;
    public Preferences prefs                                    = null;
    public String categoryName                                  = "";
    public String categoryId                                    = "";
    public AppCompatImageView headerImage                       = null;
    public boolean showFullScreenToast                          = false;
    public FrameLayout adContainer;

    public W_2 topicsLoader                                     = null;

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

        // If any setup step fails, the user gets a snackbar and the loading dialog is dismissed,
        // so the screen is never left blocked behind it.
        try {

            rootLayout                      = findViewById(R.id.all_topics_root);
            recyclerView                    = findViewById(R.id.all_topics_recycler);

            // Show the loading dialog as the adapter has not been loaded yet
            loadingDialog = Utils.showLoadingDialog(this);

            // Ad setup has its own try so that an ad failure is only logged and the rest of
            // onCreate still runs.
            try {

                adContainer                 = findViewById(R.id.adViewContainer_common);

                if (AdManager.adsEnabled) {

                    adHelper                = new g_2(this);

                    // Posted to the container's queue, so it runs after onCreate returns rather
                    // than inline.
                    adContainer.post(new TopicsRunnable(this, 1));
                }
            } catch (Exception e) {
                Utils.logException(e);
            }

            Intent intent                    = getIntent();

            // Both extras are null when absent. A null name makes the equals check below throw,
            // and a null or non-numeric id makes Integer.parseInt throw; both land in the second
            // catch.
            categoryName                     = intent.getStringExtra("MAIN_CATEGORY_NAME");
            categoryId                       = intent.getStringExtra("MAIN_CATEGORY_ID");

            // Get preferences
            prefs                           = Preferences.getInstance(getApplicationContext());

            // Check whether to display full screen toast
            showFullScreenToast             = prefs.getBoolean("KEY_FULL_SCREEN_MODE_TOAST");

            topicsLoader = new W_2(this);

            analytics                       = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            Utils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), -1);
            Utils.logException(e);
            Utils.dismissDialog(loadingDialog);
        }

        // This block runs even when the first one failed. Then recyclerView or topicsLoader may be
        // null, and the resulting exception takes the same error path.
        try {
            AppCompatImageView backButton      = findViewById(R.id.toggle_grid_list);
            backButton.setOnClickListener(new b_2(6, this));

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));

            LinearLayoutManager layoutManager = new LinearLayoutManager(RecyclerView.VERTICAL);
                    layoutManager.b1(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);

            // Set image for category
            headerImage                     = findViewById(R.id.header);

            // "BOOKMARKS" loads bookmarked topics instead of querying by categoryId. The header
            // label becomes "Bookmarks" and the header shows ic_loop instead of the category
            // image.
            if(categoryName.equals("BOOKMARKS")){
                ((k_2) topicsLoader.u).x(new e_2(topicsLoader, new TopicsCallback(this, 0)));

                categoryName                    = "Bookmarks";
                ((n_2) com.bumptech.glide.b_2.b(this).c(this).s(R.drawable.ic_loop).r(R.drawable.ic_loop)).M(headerImage);
            }else{
                ((k_2) topicsLoader.u).x(new Preferences(topicsLoader, categoryId, new TopicsCallback(this, 1), 27, 0));

                ((n_2) com.bumptech.glide.b_2.b(this).c(this).q(Utils.getCategoryImage(Integer.parseInt(categoryId))).i(R.drawable.ic_loop)).M(headerImage);
            }

            AdManager.showInterstitialAd(this, false);

        } catch (Exception e) {
            Utils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), -1);
            Utils.logException(e);
            Utils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Binds the static topics list to the recycler. topics must be non-null here, or the size
     * check throws into the error path.
     */
    public final void setupAdapter() {
        try {

            // Set adapter
            adapter = new TopicsAdapter(this, topics, 2);

            // Set current layout
            recyclerView.setAdapter(adapter);

            // Listen for events in adapter
            TopicsAdapter topicsAdapter = adapter;
            O2.W_2 itemListener = new O2.W_2(20, this);
            // Every view type gets the same listener, so viewType does not change click handling
            // on this screen.
            switch (topicsAdapter.viewType) {
                case 0:
                    topicsAdapter.listener = itemListener;
                    break;
                case 1:
                    topicsAdapter.listener = itemListener;
                    break;
                default:
                    topicsAdapter.listener = itemListener;
                    break;
            }

            // The long-press hint appears only while the full-screen toast preference is false and
            // there is at least one topic.
            if (showFullScreenToast == false && topics.size() > 0) {
                //Set tip
                Utils.showSnackbar(rootLayout, recyclerView, getString(R.string.hint_long_press_fullscreen), -1);
            }

            // The follow-up runnable waits Utils.loaderDelay milliseconds.
            new Handler().postDelayed(new TopicsRunnable(this, 0), Utils.loaderDelay);
        } catch (Exception e) {
            Utils.showSnackbar(rootLayout, recyclerView, getString(R.string.something_went_wrong_message), -1);
            Utils.logException(e);
            Utils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Static, so it takes the activity explicitly. When isDBSafe is true, the image and message
     * switch to the expired-database variant; otherwise the layout defaults stay. The loading
     * dialog is dismissed on both success and failure.
     */
    public static void animateEmptyState(AllTopicsListActivity activity, boolean isDBSafe){

        try{
            // Show empty state
            ((LinearLayout) activity.findViewById(R.id.empty_state)).setVisibility(View.VISIBLE);

            // Set animation for image
            AppCompatImageView image  = activity.findViewById(R.id.empty_state_image);
            TextView text       = activity.findViewById(R.id.empty_state_message);

            if(isDBSafe) {
                image.setImageResource(R.drawable.icon_file);
                text.setText(activity.getString(R.string.expired_db_message));
            }

            // A single target value animates from the current position to 60 px up, over 1000 ms,
            // after a 600 ms delay.
            ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationY", new float[]{-60});
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.start();

            Utils.dismissDialog(activity.loadingDialog);
        } catch (Exception e) {
            Utils.dismissDialog(activity.loadingDialog);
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
            // control passes to showInterstitialAd; finish is not called here.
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

        if(adContainer != null){
            adContainer.removeAllViews();
        }

        if(topicsLoader != null){
            topicsLoader.b();
            topicsLoader = null;
        }

        // topics is static and outlives this instance. Clearing it keeps a later instance from
        // showing this category's list.
        if(topics != null){
            topics = null;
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

        // Refresh data
        if(adapter != null){
            adapter.d();
        }

        if(adHelper != null){
            adHelper.d();
        }

        // Preferences
        getApplicationContext();
        // Settings are re-read on every resume, so changes made on another screen take effect
        // here. USE_DECRYPTION is then copied into the global AdManager flag.
        Preferences.refreshSettings();

        // Toggle decryption
        AdManager.useDecryption = prefs.getBoolean("USE_DECRYPTION");
    }
}
