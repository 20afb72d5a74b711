/*
 * Lists the quotes of one category, or the bookmarked quotes, under a collapsing header, and lets
 * the user favourite, mark read, copy or open each one. onCreate runs initData, which reads the
 * intent extras, opens a QuoteRepository and shows a progress dialog. It then runs initViews,
 * which builds the header, toolbar and list and asks the repository for quotes, and finally
 * initAds. Results arrive in a MainThreadDispatcher callback that stores them in the static topics
 * list and calls setupList, which binds the adapter, routes row clicks and dismisses the dialog.
 * The toggle and copy methods index into topics by adapter position, and onDestroy closes the
 * repository and clears topics.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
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

public class ShowDetailListActivity extends AppCompatActivity {
    Toolbar toolbar = null;
    RecyclerView recyclerView = null;
    TopicAdapter adapter = null;
    /**
     * Any class can reach this list because it is public static, and every instance shares it.
     * Each query result replaces it whole, and onDestroy sets it to null, after which the
     * position-based methods fall into their catch blocks.
     */
    public static ArrayList<Quote> topics;
    AppPreferences prefs = null;
    /**
     * Filled from the MAIN_CATEGORY_NAME extra. The value BOOKMARKS selects the bookmark query and
     * is then rewritten to Bookmarks, which becomes the toolbar title and the category name passed
     * to DetailActivity.
     */
    String categoryName="";
    String categoryId="";
    /**
     * Read once from KEY_FULL_SCREEN_MODE_TOAST in initData. Opening a row sets the preference but
     * not this field.
     */
    boolean fullScreenToastShown = false;
    private QuoteRepository storyDatabase =null;
    /**
     * Filled from MAIN_CATEGORY_POS, default 0. It picks the header gradient, and the value 100
     * turns on the gradient's category flag.
     */
    private int categoryPosition=0;
    private String logTag=ShowDetailListActivity.class.getSimpleName();
    private AppBarLayout appBar;
    /**
     * Set by the app bar offset listener: true while the bar has moved at most 200 pixels, false
     * beyond that.
     */
    private boolean headerCollapsed;
    private TextView headerTitle =null;
    private ImageView headerImage =null;
    private CollapsingToolbarLayout collapsingToolbar;
    private FirebaseAnalytics analytics;
    private FrameLayout adContainer;
    AdView adView;

    /**
     * Shown in initData and dismissed by setupList after a delay, by any error path, or in
     * onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * Copies "title:\n\ndescription" with the description's HTML reduced to its text, e.g. title
     * Focus and description <b>Act now</b> give "Focus:\n\nAct now". A position outside topics, or
     * topics cleared by onDestroy, throws into the catch, which shows the error toast.
     */
    public void copyStoryToClipboard(int pos){
        try {
            Quote topic = topics.get(pos);
            if (topic != null) {
                String copyText = topic.getTitle() +
                        ":\n\n" +Html.fromHtml(topic.getDescription());
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", copyText);
                clipboardManager.setPrimaryClip(clipData);
                AppUtils.showStyledToast(this, getString(R.string.copy_clipbaord_toast), Toast.LENGTH_SHORT);
            }else{
                AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            }
        }catch (Exception e){
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Must run before initViews, which uses the categoryName, categoryId, prefs and storyDatabase
     * set here. Missing extras leave the name and id null and the position 0; a null name only
     * fails later, in initViews.
     */
    public void initData(){
        try {
            // A fresh empty list gives the position-based methods something to index before the
            // query result replaces it.
            topics=new ArrayList<Quote>();
            progressDialog=AppUtils.showProgressDialog(this);
            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");
            categoryPosition=intent.getIntExtra("MAIN_CATEGORY_POS",0);
            AppUtils.logDebug("pos aaa: "+categoryPosition);
            String packageName = getApplicationContext().getPackageName();
            prefs = AppPreferences.getInstance(getApplicationContext());
            fullScreenToastShown =prefs.getBoolean("KEY_FULL_SCREEN_MODE_TOAST",false) ;
            storyDatabase=new QuoteRepository(this);
            analytics=FirebaseAnalytics.getInstance(this);
        }catch (Exception e){
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Everything here shares one try block, so an exception at any step skips the rest, shows the
     * error toast and dismisses the dialog. For example, a null categoryName fails at the
     * BOOKMARKS comparison, and no query is started.
     */
    public void initViews(){
        try {
            // Initializing Toolbar and setting it as the actionbar
            toolbar = findViewById(R.id.show_detail_toolbar);
            toolbar.showOverflowMenu();
            setSupportActionBar(toolbar);
            // The up arrow's clicks go to the navigation listener set further down.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            headerTitle=findViewById(R.id.showdetailListHeaderTitle);
            collapsingToolbar=findViewById(R.id.collapsing_toolbar);
            appBar = findViewById(R.id.appbar);
            collapsingToolbar.setTitle(" ");

            headerImage = findViewById(R.id.collapsing_toolbar_header_image);
            headerTitle.setText(categoryName);
            // Only position 100 sets the flag; every other position, including the default 0,
            // passes false. Glide draws the generated gradient drawable center-cropped and skips
            // the disk cache for it.
            boolean isCategory = categoryPosition == 100 ? true : false;
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(AppUtils.createGradientBackground(categoryPosition, isCategory)).apply(options).into(headerImage);

            // Initializing Recycler List view
            recyclerView = findViewById(R.id.recycler_detail_list_view);
            recyclerView.setHasFixedSize(true);
            // Creating Vertical Layout Manager
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Creating a Vertical Layout Manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            Bitmap bitmap = null;
            try {
                // A missing, empty or non-numeric categoryId leaves bitmap null: a parseInt error
                // is logged and the palette step is skipped, so the layout's scrim colours stay.
                if (categoryId != null && categoryId.length() > 0)
                    bitmap = AppUtils.loadCategoryBackground(this, Integer.parseInt(categoryId));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            if (bitmap != null)
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette palette) {
                        int defaultColor = getResources().getColor(R.color.colorPrimaryDark);
                        int mutedDarkColor = palette.getDarkMutedColor(defaultColor);
                        collapsingToolbar.setContentScrimColor(mutedDarkColor);
                        collapsingToolbar.setStatusBarScrimColor(defaultColor);
                    }
                });
            // Add a listener that will check if the app bar is collapsed or not
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The offset is zero when expanded and grows negative as the bar collapses, so
                    // its absolute value is compared: -150 gives true, -250 gives false.
                    headerCollapsed = (Math.abs(verticalOffset)) > 200 ? false : true;
                    // Call invalidateOptionsMenu so that onPrepareOptionsMenu is called
                    invalidateOptionsMenu();
                }

            });

            // Loading the quotes of the category, or the bookmarked ones
            if(categoryName.equals("BOOKMARKS")){
                // categoryName is renamed right after this request and before the toolbar title is
                // set below, so the title and later DetailActivity extras both use Bookmarks.
                storyDatabase.getFavouriteQuotesExcludingCategory100( new MainThreadDispatcher<ArrayList<Quote>>() {
                    @Override
                    protected void onResult(ArrayList<Quote> quotes) {
                        AppUtils.logDebug("onResponse BOOKMARKS:" +quotes.size());
                        // Each result replaces topics and rebuilds the adapter in setupList.
                        topics=quotes;
                        setupList();
                    }
                });
                categoryName="Bookmarks";
            }else {
                storyDatabase.getQuotesByCategory(categoryId, new MainThreadDispatcher<ArrayList<Quote>>() {
                    @Override
                    protected void onResult(ArrayList<Quote> quotes) {
                        AppUtils.logDebug("onResponse normal:" + quotes.size());
                        topics = quotes;
                        setupList();

                    }
                });
            }

            // The up button does not finish the activity here. It counts the click, vibrates and
            // passes the activity to showInterstitialAds with true, as onBackPressed does when ads
            // are on.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrateIfEnabled(ShowDetailListActivity.this);
                    AdManager.showInterstitialAds(ShowDetailListActivity.this,true);
                }
            });

            // Shown on every visit until a row has been opened once, because setupList sets the
            // preference that initData reads.
            if (!fullScreenToastShown) {
                AppUtils.showStyledToast(this, getResources().getString(R.string.fullScreen_mode_toast), Toast.LENGTH_LONG);
            }

            getSupportActionBar().setTitle(categoryName);
            // Passes false, as the row actions do; only the leaving paths pass true.
            AdManager.showInterstitialAds(this,false);
        }catch (Exception e){
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }
    /**
     * adContainer and adView are only assigned when ads are enabled. onPause, onResume and
     * onDestroy therefore null-check them.
     */
    public void initAds(){
        if(AdManager.adsEnabled) {
            adContainer = findViewById(R.id.adView_detail_list);
            // The banner view is created in code and handed, with its container, to
            // AdManager.showBannerAd.
            adView=new AdView(this);
            AdManager.showBannerAd(this,adContainer,adView);
        }
    }
    /**
     * Flips the FAVOURITE flag of the quote at the adapter position: "0" becomes "1" and any other
     * value becomes "0". The repository is written first, then the in-memory Quote. The toast text
     * is then picked from the new value, and all rows are redrawn. An out-of-range position or a
     * null flag throws into the catch.
     */
    public void toggleFavourite(int position){
        try {
            Quote topic = topics.get(position);
            String currentVal = "0";
            if (topic != null) {
                String storyId = String.valueOf(topic.getId());
                currentVal = topic.getFavourite().equals("0") ? "1" : "0";
                storyDatabase.updateQuoteField(storyId, "FAVOURITE", currentVal);
                topics.get(position).setFavourite(currentVal);
                AppUtils.showStyledToast(this, (currentVal.equals("1") ? getString(R.string.add_to_fav_toast) : getString(R.string.remove_to_fav_toast)), Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
            }else{
                AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            }
        }catch (Exception e){
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Same steps as toggleFavourite, applied to the READ field: "0" becomes "1", anything else
     * becomes "0", and the read or unread toast matches the new value.
     */
    public void toggleReadStatus(int position){
        try {
            Quote topic = topics.get(position);
            String currentVal = "0";
            if (topic != null) {
                String storyId = String.valueOf(topic.getId());
                currentVal = topic.getRead().equals("0") ? "1" : "0";
                storyDatabase.updateQuoteField(storyId, "READ", currentVal);
                topics.get(position).setRead(currentVal);
                AppUtils.showStyledToast(this, (currentVal.equals("1") ? getString(R.string.read_toast) : getString(R.string.unread_toast)), Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
            }else{
                AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            }
        }catch (Exception e){
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Called from the query callback each time results arrive. It needs recyclerView from
     * initViews and binds a new TopicAdapter over the current topics.
     */
    public void setupList(){
        try {

            // Setting Adapter to RecyclerView
            adapter = new TopicAdapter(this, topics);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int listViewPos) {
                    AppUtils.logDebug("Click Position+++++++: " + listViewPos);
                    String logLabel="";
                    AdManager.incrementUserClicks();
                    AppUtils.vibrateIfEnabled(ShowDetailListActivity.this);
                    // Clicks are routed by the id of the clicked view. Each of the three action
                    // buttons runs its method and offers an interstitial with false, and any other
                    // view opens the quote.
                    if (itemView.getId() == R.id.detill_row_favourite) {
                        toggleFavourite(listViewPos);
                        AdManager.showInterstitialAds(ShowDetailListActivity.this,false);
                        logLabel="FAVOURITE";
                    } else if (itemView.getId() == R.id.detill_row_copy_clipbaord) {
                        copyStoryToClipboard(listViewPos);
                        AdManager.showInterstitialAds(ShowDetailListActivity.this,false);
                        logLabel="COPY";
                    } else if (itemView.getId() == R.id.detill_row_read_status) {
                        toggleReadStatus(listViewPos);
                        AdManager.showInterstitialAds(ShowDetailListActivity.this,false);
                        logLabel="READ";
                    } else {
                        // Setting the preference stops the full-screen toast on later visits. The
                        // field itself is not updated, so each open on this screen writes the
                        // preference again.
                        if (!fullScreenToastShown) {
                            prefs.putBoolean("KEY_FULL_SCREEN_MODE_TOAST", true);
                        }

                        Quote topic = topics.get(listViewPos);
                        if (topic != null) {
                            AppUtils.logDebug("topic.getCategoryId()): " +topic.getCategoryId());
                            // Every extra but STORY_POS is sent as text, and String.valueOf turns
                            // a null getter result into "null". STORY_POS is the row's adapter
                            // position.
                            Intent detailIntent = new Intent(ShowDetailListActivity.this,DetailActivity.class);
                            detailIntent.putExtra("STORY_POS", listViewPos);
                            detailIntent.putExtra("STORY_CATEGORY_NAME", categoryName);
                            detailIntent.putExtra("STORY_DESCRIPTION", String.valueOf(topic.getDescription()));
                            detailIntent.putExtra("STORY_TITLE", String.valueOf(topic.getTitle()));
                            detailIntent.putExtra("STORY_ID", String.valueOf(topic.getId()));
                            detailIntent.putExtra("STORY_CAT_ID", String.valueOf(topic.getCategoryId()));
                            detailIntent.putExtra("STORY_READ", String.valueOf(topic.getRead()));
                            detailIntent.putExtra("STORY_FAVOURITE", String.valueOf(topic.getFavourite()));
                            startActivity(detailIntent);
                            logLabel="OPEN DETAIL VIEW";
                        }
                    }

                    // A row whose quote is null leaves the label empty, so no event is logged for
                    // it.
                    if(!logLabel.isEmpty()) {
                        AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "BOTTOM_BUTTONS", logLabel);
                    }

                }

            });
            // The Handler is created on the main thread, so the dismissal runs there 500 ms after
            // the adapter is set.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    AppUtils.dismissDialog(progressDialog);
                }
            }, 500);
        }catch (Exception e){
            AppUtils.showStyledToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }

    }
    @Override
    public void onBackPressed() {

        // With ads disabled, back finishes the activity directly. With ads enabled, neither finish
        // nor super.onBackPressed runs here, and the activity is passed to showInterstitialAds
        // with true. Any exception still finishes the activity, so the back key keeps working.
        try {
            AppUtils.vibrateIfEnabled(ShowDetailListActivity.this);
            if(!AdManager.adsEnabled) {
                finish();
                return;
            }
            AdManager.incrementUserClicks();
            AdManager.showInterstitialAds(this,true);
        }catch (Exception e){
            finish();
            AppUtils.logException(e);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail_list);
        // decodeKey runs on the shared AppPreferences before initData reads any preference through
        // it.
        AppPreferences.getInstance(this).decodeKey(this);
        // The order matters: initData fills the fields and repository that initViews uses, and
        // initAds comes last.
        initData();
        initViews();
        initAds();

    }

    /**
     * Adds no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases what the init methods created: the dialog, so it does not outlive its window,
        // then the banner, the container's views and the database. Because topics is static,
        // clearing it drops the list for every user of the field.
        super.onDestroy();
        AppUtils.dismissDialog(progressDialog);
        if (adView != null) {
            adView.destroy();
        }

        if(adContainer!=null){
            adContainer.removeAllViews();
        }
        if(storyDatabase!=null){
            storyDatabase.closeDatabase();
            storyDatabase=null;
        }
        if(topics!=null){
            topics=null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause here and resumed after super.onResume below.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("onResume+++++++: " );
        // Re-expands the header on each return, and redraws the rows from topics so any change
        // made to those Quote objects while away is shown.
        if(appBar!=null){
            appBar.setExpanded(true);
        }

        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }

        if (adView != null) {
            adView.resume();
        }
    }

}
