/*
 * Lists quotes from QuoteRepository in a RecyclerView and lets the user favourite, copy, share or
 * open each one. onCreate runs initServices (progress dialog, banner ad, repository, preferences,
 * analytics) before initViews, which uses that repository to start an asynchronous load. Results
 * come back on the main thread through MainThreadDispatcher and are passed to updateList. The
 * loaded list lives in the static MainActivity.quotes, which every item action reads by index and
 * which onDestroy clears. The toolbar favourite button replaces that list with favourite quotes.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.QuoteClickListener;
import com.galnonia.secretsofsuccess.adapters.QuotesAdapter;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import java.util.ArrayList;

public class AllQuotesActivity extends AppCompatActivity {

    Toolbar toolbar = null;
    RecyclerView recyclerView = null;
    QuotesAdapter adapter = null;
    AppPreferences prefs = null;
    /**
     * Becomes true once the toolbar favourite button has switched the list to favourite quotes;
     * nothing in this class sets it back.
     */
    boolean favouriteMode = false;
    /**
     * Copy of the KEY_FULL_SCREEN_MODE_TOAST preference, read once in initServices. updateList
     * shows the full-screen hint while it is false.
     */
    boolean fullScreenToastShown = false;
    private QuoteRepository quotesRepository = null;
    private LinearLayout emptyLayout = null;
    ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Screen name passed with each analytics event.
     */
    private String tag = AllQuotesActivity.class.getSimpleName();
    /**
     * The banner container and view are kept so onPause, onResume and onDestroy can pause, resume
     * and release the ad.
     */
    private FrameLayout adContainer;
    AdView adView;

    /*
     * Share Quote
     */

    /**
     * Calls a implicit intent to share the quote text at the list position passed to it
     */
    private void shareQuote(int story_position) {
        try {
            // The null check on get() does not guard the index. An out-of-range position throws,
            // is caught, and shows the error toast.
            if (MainActivity.quotes != null && MainActivity.quotes.get(story_position) != null) {
                AppUtils.showStyledToast(this, getString(R.string.share_waiting_msg),  Toast.LENGTH_SHORT);

                // Html.fromHtml turns the stored description into plain text before it is put in
                // the share intent.
                String result = Html.fromHtml(((Quote) MainActivity.quotes.get(story_position)).getDescription()).toString();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, result);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
            } else {
                AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }


    /*
     * Copy Quote
     */

    /**
     * Copies the quote text at the list position passed to it to the clipboard
     */
    public void copyQuote(int story_position) {
        try {
            if (MainActivity.quotes != null && MainActivity.quotes.get(story_position) != null) {
                String result = Html.fromHtml(((Quote) MainActivity.quotes.get(story_position)).getDescription()).toString();
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds only the plain text of the description, with an empty label.
                ClipData clip = ClipData.newPlainText("", result);
                clipboard.setPrimaryClip(clip);
                AppUtils.showStyledToast(this, getString(R.string.copy_clipbaord_toast),  Toast.LENGTH_SHORT);
            } else {
                AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);

            }
        } catch (Exception e) {
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }



    /**
     * Scans MainActivity.quotes in order and returns the index of the first Quote with a matching
     * id. If nothing matches, or the list is null so size() throws, the result is 0. For example,
     * ids [7, 3, 9] with quoteId 9 give 2, and quoteId 5 gives 0.
     */
    public int findQuotePosition(int quoteId) {
        int show_position = 0;
        try {
            int quoteListSize = MainActivity.quotes.size();
            for (int pos = 0; pos < quoteListSize; ++pos) {
                if (((Quote) MainActivity.quotes.get(pos)).getId() == quoteId) {
                    show_position = pos;
                    break;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return show_position;
    }


    /**
     * Init variables and services
     */
    public void initServices() {
        // Needs setContentView to have run, since loadAd looks up the banner container. The
        // progress dialog shown here stays up until updateList dismisses it or an error path does.
        try {
            progressDialog = AppUtils.showProgressDialog(this);
            loadAd();
            String PACKAGE_NAME = getApplicationContext().getPackageName();
            quotesRepository = new QuoteRepository(this);
            prefs = AppPreferences.getInstance(getApplicationContext());
            fullScreenToastShown = prefs.getBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);
            quotesRepository = new QuoteRepository(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Starts with an empty list, so updateList and the item methods see a non-null list
            // before the first load returns.
            MainActivity.quotes = new ArrayList<>();
        } catch (Exception e) {
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }


    /**
     * Instantiate all the Views
     */
    public void initViews() {

        try {

            toolbar = findViewById(R.id.all_quotes_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);
            emptyLayout = findViewById(R.id.empty_list_layout_id);
            recyclerView = findViewById(R.id.recyclerview_all_quotes_view);
            recyclerView.setHasFixedSize(true);
            // The layout manager must be set before an adapter can lay out rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(AllQuotesActivity.this));

            // Loading is asynchronous. The callback runs on the main thread, replaces the shared
            // list and rebuilds the view through updateList.
            quotesRepository.getRandomQuotesByCategory("100", new MainThreadDispatcher<ArrayList<Object>>() {
                @Override
                protected void onResult(ArrayList<Object> objectArrayList) {
                    AppUtils.logDebug("onResponse normal:" + objectArrayList.size());
                    MainActivity.quotes = objectArrayList;
                    updateList();
                }
            });
            // The navigation tap does not call finish directly. It goes through
            // AdManager.showInterstitialAds with true, the same path onBackPressed takes when ads
            // are enabled.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrateIfEnabled(AllQuotesActivity.this);
                    AdManager.showInterstitialAds(AllQuotesActivity.this, true);
                }
            });

            toolbar.setTitle("Success Quotes");

            final AppCompatImageView favouriteImage = findViewById(R.id.all_quotes_favourite);
            favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.vibrateIfEnabled(AllQuotesActivity.this);

                    // The switch to favourites runs only while favouriteMode is false and then
                    // sets it, so later taps only vibrate. The shared list is emptied before the
                    // query, so item actions do not address the old list while the query runs.
                    if (favouriteMode == false) {
                        toolbar.setTitle("Favourite Quotes");
                        progressDialog.show();
                        MainActivity.quotes = new ArrayList<Object>();
                        quotesRepository.getFavouriteQuotesFromCategory100(new MainThreadDispatcher<ArrayList<Object>>() {
                            @Override
                            protected void onResult(ArrayList<Object> objectArrayList) {
                                AppUtils.logDebug("onResponse normal:" + objectArrayList.size());
                                AppUtils.showStyledToast(AllQuotesActivity.this, "Favourite Quotes",  Toast.LENGTH_SHORT);
                                MainActivity.quotes = objectArrayList;
                                // This adapter is replaced again by updateList right after, which
                                // also attaches the item click listener.
                                adapter = new QuotesAdapter(AllQuotesActivity.this, objectArrayList);
                                recyclerView.setAdapter(adapter);
                                updateList();
                            }
                        });
                        favouriteMode = true;

                    }
                }
            });


        } catch (Exception e) {
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    public void loadAd() {
        try {
            // The banner is created only when AdManager.adsEnabled is true. Otherwise adView stays
            // null and the lifecycle methods skip it.
            if (AdManager.adsEnabled) {
                adContainer = findViewById(R.id.adView_all_quotes_list);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
            }
        } catch (Exception e) {
           AppUtils.logException(e);
        }
    }

    /*
     * Add/Remove Favourite Quote
     */

    /**
     * Adds or removes the quote at the list position passed to it from the favourite list
     */
    public void toggleFavourite(int quotePosition) {
        try {
            if (MainActivity.quotes != null && MainActivity.quotes.get(quotePosition) != null) {
                Quote quote = (Quote) MainActivity.quotes.get(quotePosition);
                String quoteIdStr = String.valueOf(quote.getId());
                // Favourite is stored as the string "0" or "1". A "0" becomes "1", and any other
                // value, including "1", becomes "0".
                String favToggleValue = quote.getFavourite().equals("0") ? "1" : "0";
                // The database row is updated by id first, then the in-memory Quote, so the list
                // matches storage. The adapter is then notified so the rows rebind from the
                // changed object.
                quotesRepository.updateQuoteField(quoteIdStr, "FAVOURITE", favToggleValue);
                ((Quote) MainActivity.quotes.get(quotePosition)).setFavourite(favToggleValue);
                AppUtils.showStyledToast(this,
                        favToggleValue.equals("1") ? getString(R.string.add_to_fav_toast) : getString(R.string.remove_to_fav_toast) ,  Toast.LENGTH_SHORT);
                this.adapter.notifyDataSetChanged();
            } else {
                AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }


    /**
     * Rebuilds the quotes list view from the current quotes and wires up the item click actions
     */
    public void updateList() {
        try {
            // An empty result only makes the empty layout visible and builds no new adapter.
            if (MainActivity.quotes.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // A fresh adapter is built over the shared list on every call, so the click
                // listener below is attached again each time.
                adapter = new QuotesAdapter(this, MainActivity.quotes);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(new QuoteClickListener() {

                    @Override
                    public void onItemClick(View view, int position, Object itemObj) {
                        AppUtils.logDebug("Click Position+++++++: " + position);
                        String eventType="";
                        AdManager.incrementUserClicks();
                        AppUtils.vibrateIfEnabled(AllQuotesActivity.this);
                        Quote quote = (Quote) itemObj;
                        if (quote != null) {
                            AppUtils.logDebug("position1:" + quote.position);
                            // Actions locate the quote by its id in MainActivity.quotes rather
                            // than trusting the adapter position.
                            int singleQuotePosition = findQuotePosition(quote.id);
                            // The clicked child view's id picks the action. The bookmark, copy and
                            // share layouts act on the quote, and any other view opens the detail
                            // screen. Bookmark and copy also call AdManager.showInterstitialAds
                            // with false; share does not.
                            if (view.getId() == R.id.bookmark_layout) {
                                toggleFavourite(singleQuotePosition);
                                AdManager.showInterstitialAds(AllQuotesActivity.this, false);
                                eventType="FAVOURITE";
                            } else if (view.getId() == R.id.copy_layout) {
                                copyQuote(singleQuotePosition);
                                AdManager.showInterstitialAds(AllQuotesActivity.this, false);
                                eventType="COPY";

                            } else if (view.getId() == R.id.share_layout) {
                                shareQuote(singleQuotePosition);
                                eventType="SHARE";
                            } else {
                                // The first opening of a detail screen stores that the full-screen
                                // hint was seen. The field itself was read once in initServices
                                // and is not changed here.
                                if (!fullScreenToastShown) {
                                    prefs.putBoolean("KEY_FULL_SCREEN_MODE_TOAST", true);
                                }
                                if (MainActivity.quotes != null && MainActivity.quotes.get(position) != null) {
                                    Quote story = ((Quote) MainActivity.quotes.get(singleQuotePosition));
                                    Intent intent = new Intent(AllQuotesActivity.this, DetailQuoteActivity.class);
                                    // The detail screen receives the adapter position as an int,
                                    // and the quote's description, id, read and favourite values
                                    // converted with String.valueOf.
                                    intent.putExtra("STORY_POS", position);
                                    intent.putExtra("STORY_DESCRIPTION", String.valueOf(story.getDescription()));
                                    intent.putExtra("STORY_ID", String.valueOf(story.getId()));
                                    intent.putExtra("STORY_READ", String.valueOf(story.getRead()));
                                    intent.putExtra("STORY_FAVOURITE", String.valueOf(story.getFavourite()));
                                    startActivity(intent);
                                } else {
                                    AppUtils.showStyledToast(AllQuotesActivity.this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
                                }
                                eventType="OPEN_DETAIL";

                            }
                            // Each of the four branches sets eventType, so one analytics event is
                            // logged for every click on a non-null quote.
                            if(!eventType.isEmpty()){
                                AppUtils.logAnalyticsEvent(firebaseAnalytics,tag,"EVENT","BOTTOM_BUTTONS",eventType);
                            }

                        }
                    }
                });
            }
            // updateList runs on the main thread through the dispatcher, so this Handler posts
            // there. The dialog closes 500 ms later, also when the list is empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissDialog(progressDialog);
                }
            }, 500);

            // The full-screen hint toast appears only when at least one quote has loaded.
            if (!fullScreenToastShown) {
                if (MainActivity.quotes.size() > 0) {
                    AppUtils.showStyledToast(this, getResources().getString(R.string.fullScreen_mode_toast),  Toast.LENGTH_LONG);
                }
            }

        } catch (Exception e) {
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg),  Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrateIfEnabled(this);
            // Without ads the screen finishes at once. With ads, the tap is counted and leaving
            // goes through AdManager.showInterstitialAds with true. If that throws, the activity
            // still finishes.
            if (!AdManager.adsEnabled) {
                finish();
            }else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_quotes);
        // The preference call runs before initServices reads any preference. initServices must
        // come before initViews, which uses the repository and progress dialog created there.
        AppPreferences.getInstance(this).decodeKey(this);
        initServices();
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if(adContainer!=null){
            adContainer.removeAllViews();
            adContainer=null;
        }
        // Closes the repository's database and drops the static quote list, so code reading
        // MainActivity.quotes afterwards sees null.
        if (quotesRepository != null) {
            quotesRepository.closeDatabase();
            quotesRepository = null;
        }
        if (MainActivity.quotes != null) {
            MainActivity.quotes = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("onResume+++++++: ");
        // Rebinds the visible rows from the current list each time the screen returns to the
        // foreground.
        if (adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
