/*
 * Shows a swipeable reader of stories that starts at the one the user tapped, and lets the user
 * copy, share, favourite or listen to the current story. onCreate reads the intent extras and
 * saved reader settings, builds storyList from the shared topics list (or a single story from the
 * extras), then wires the pager, speech engine, theme picker and font picker. Each page change
 * sets index, refreshes storyId and favorite through loadStory, and restarts a per-story timer
 * that marks an unread story read when it runs out. Font size, theme and font live in fields that
 * the pickers and size buttons change and that savePrefs stores when the settings panel closes.
 * Lifecycle methods pause, stop and release the banner ad, timer, database and speech engine.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.adapters.FontAdapter;
import com.galnonia.secretsofsuccess.adapters.ReaderPagerAdapter;
import com.galnonia.secretsofsuccess.adapters.ThemeAdapter;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the speech button, the settings-panel toggle and the two font-size
 * buttons, all routed through onClick by view id.
 */
public class DetailTopicActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used as the screen name in every analytics event this class logs.
     */
    public final String logTag = getClass().getSimpleName();

    /**
     * readerView is the reader-settings panel whose visibility the toggle button flips; rootLayout
     * anchors the snackbars.
     */
    public RelativeLayout readerView, rootLayout;


    public AppCompatImageView ttsToggleButton, readerToggleButton;

    /**
     * Parsed from the STORY_CAT_ID extra in onCreate when that extra is present, otherwise left at
     * 0.
     */
    public int categoryId = 0;
    /**
     * Hold color resource ids, not resolved colors; applyThemeColors sets them and resolves them
     * through getResources().getColor.
     */
    public int backgroundColor, textColor;

    public ThemeAdapter themeAdapter = null;
    public FontAdapter fontAdapter = null;

    /**
     * The stories in pager order, rotated so that the tapped story comes first; the entries are
     * the same objects held in AllTopicsListActivity.topics, so changes to them show in both
     * lists.
     */
    public ArrayList<Quote> storyList;

    public QuoteRepository storyDatabase = null;

    /**
     * storyId and favorite first come from the intent, then loadStory and the favourite action
     * replace them with the values of the story on screen.
     */
    public String storyId, statusRead;
    public String storyDescription = "";
    public String storyTitle = "";
    public String categoryName = "";
    public String favorite;

    /**
     * showSwipeToast is true once the user has swiped on some earlier visit; swipeToastShown keeps
     * the hint to one showing per activity instance.
     */
    public boolean showSwipeToast = false, swipeToastShown = false;

    public TextView smallFontButton, largeFontButton, fontSizeLabel;

    public Toolbar toolbar;
    public FrameLayout bannerContainer;

    public ProgressDialog loadingDialog = null;

    public String[] fontAssets = null;

    /**
     * These starting values are replaced in onCreate by the saved settings, which default to theme
     * 5 and font 7.
     */
    public int readerTheme = 6, readerFont = 7;
    public TextToSpeech textToSpeech;

    public AppPreferences settings = null;

    /**
     * index is the position in storyList of the story on screen and starts at 0, the tapped story;
     * readDurationMillis is replaced by setupReadTimer before any timer starts.
     */
    public int index = 0, readDurationMillis = 10000, storyPosition;
    public CountDownTimer timer;
    public ReaderPagerAdapter readerPagerAdapter = null;
    public FirebaseAnalytics firebaseAnalytics;
    public RecyclerView themeRecycler, fontRecycler;
    public AdView bannerAd;
    /**
     * Set to this in onCreate and passed to helpers that need a context or activity.
     */
    public DetailTopicActivity instance = null;

    public SharedPreferences defaultPreferences = null;

    /**
     * Replaced in onCreate by the saved size, default 16; the size buttons keep it between 15 and
     * 35.
     */
    public int fontSize = 17;

    /**
     * Fills storyList in place, so it must run after storyList is created in onCreate; calling it
     * twice would add every story again.
     */
    public final void fetchTopics() {
        try {
            // Rotates the shared list at the tapped position so the pager opens on it and wraps
            // around. Example: five topics and storyPosition 2 give the order 2, 3, 4, 0, 1.
            if (AllTopicsListActivity.topics != null) {
                int size = AllTopicsListActivity.topics.size();
                List<Quote> storiesTemp1 = AllTopicsListActivity.topics.subList(storyPosition, size);
                List<Quote> storiesTemp2 = AllTopicsListActivity.topics.subList(0, storyPosition);
                storyList.addAll(storiesTemp1);
                storyList.addAll(storiesTemp2);
            } else if (storyDescription != null) {
                Quote story = new Quote();
                story.setAuthor("");
                story.setTitle(storyTitle);
                story.setDescription(storyDescription);
                story.setRead(statusRead);
                story.setFavourite(favorite);
                story.setId(Integer.parseInt(storyId));
                storyList.add(story);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Copies the id and favourite flag of the story at index into the fields that the favourite
     * menu action reads; an empty list or an index out of range leaves those fields unchanged.
     */
    public final void loadStory() {
        Quote story = null;
        try {
            if (storyList != null && storyList.size() > 0) {
                story = storyList.get(index);
            }
            if (story != null) {
                storyId = String.valueOf(story.id);
                favorite = story.favourite;
            }
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Restarts the mark-as-read timer for the story at index: unread stories (read flag "0") get a
     * new timer sized to their word count, while read stories only get the old timer cancelled.
     */
    public final void setupReadTimer() {
        try {
            if (storyList == null || storyList.size() == 0) {
                return;
            }

            Quote story = storyList.get(index);
            if (story != null) {
                if (story.getRead().equals("0") && story.getDescription() != null) {
                    // Content length affects the read duration
                    String description = Html.fromHtml(story.getDescription()).toString();

                    int wordCount = 0;
                    // Fallback of 15 seconds, kept when the plain text is empty or counting fails.
                    int totalReadTime = 15;
                    try {
                        if (description != null && !description.isEmpty()) {
                            String[] words = new String[0];
                            try {
                                if (!description.isEmpty()) {
                                    words = description.split("\\s+");
                                    wordCount = words.length; // word count
                                }
                            } catch (Exception ignored) {
                                AppUtils.logException(ignored);
                            }

                            // average reading speed in words per minute
                            int avgSpeedWpsEn = 300;

                            // whole minutes plus one second per five remaining words
                            int avgReadTimeMinutesActual = Math.round(wordCount / avgSpeedWpsEn);
                            int avgReadTimeWordsActual = wordCount % avgSpeedWpsEn;
                            int readSecondsRemainder = Math.round(avgReadTimeWordsActual / 5);
                            int readSecondsTotal = avgReadTimeMinutesActual * 60;
                            totalReadTime = readSecondsTotal + readSecondsRemainder;
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                    readDurationMillis = totalReadTime * 1000;

                    // Any running timer must stop first, or the earlier story's timer could still
                    // fire and mark that story read after the user has swiped away.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    startReadTimer();

                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Searches the shared topics list for the story whose id equals storyId and returns it, or
     * null when the list is missing, nothing matches or storyId is not a number.
     */
    public final Quote findStory() {
        try {
            int sId = Integer.parseInt(storyId);
            if (AllTopicsListActivity.topics != null) {
                int size = AllTopicsListActivity.topics.size();
                for (int i = 0; i < size; i++) {
                    Quote story = AllTopicsListActivity.topics.get(i);
                    if (story.getId() == sId) {
                        // Stores the story's position in the shared list in its categoryId field,
                        // which the favourite action reads back to reach the same entry in topics.
                        story.categoryId = i;
                        return story;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Persists the three reader settings under the keys onCreate reads; runs only when the
     * settings panel is closed with the toggle button, so changes made while it is open are lost
     * if the screen closes first.
     */
    public final void savePrefs() {
        try {
            settings.putInt("KEY_READER_FONT_SIZE", fontSize);
            settings.putInt("KEY_READER_THEME", readerTheme);
            settings.putInt("KEY_READER_FONT", readerFont);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Builds one Typeface per name in fontAssets from the assets fonts folder and shows them in a
     * horizontal list, with the saved font marked as selected.
     */
    public final void setupFontList() {
        try {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            fontRecycler.setHasFixedSize(true);
            fontRecycler.setLayoutManager(mLayoutManager);
            Typeface[] typefaces = new Typeface[fontAssets.length];
            for (int i = 0; i < fontAssets.length; i++) {
                Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontAssets[i]);
                typefaces[i] = typeface;
            }
            fontAdapter = new FontAdapter(this, typefaces, readerFont);
            fontRecycler.setAdapter(fontAdapter);
            // A tap makes that position the current font and applies it at once; it is saved later
            // by savePrefs.
            fontAdapter.onItemClickListener = (position, font) -> {
                readerFont = position;
                applyFontFace(position, true);
            };
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Shows eight theme entries in a horizontal list; positions 0 to 7 match the cases handled in
     * applyThemeColors.
     */
    public final void setupThemeList() {
        try {

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            themeRecycler.setHasFixedSize(true);
            themeRecycler.setLayoutManager(mLayoutManager);
            String[] themeTitles = {"Theme_color1", "Theme_color2", "Theme_color3", "Theme_color4", "Theme_color5", "Theme_color6", "Theme_color7", "Theme_color8"};
            themeAdapter = new ThemeAdapter(themeTitles, readerTheme, 1);
            themeRecycler.setAdapter(themeAdapter);
            // A tap makes that position the current theme and recolors the reader and toolbar at
            // once.
            themeAdapter.onItemClickListener = (position, theme) -> {
                readerTheme = position;
                applyThemeColors(position, true);
            };
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Loads the font at position from assets again and applies it to the adapter's current text
     * view; a position outside fontAssets throws, and the exception is logged with nothing
     * changed.
     */
    public final void applyFontFace(int position, boolean refresh) {
        try {
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + fontAssets[position]);
            if (readerPagerAdapter.textView != null) {
                readerPagerAdapter.textView.setTypeface(typeface);
            }
            // With refresh set, the pager redraws its pages so that those already built pick up
            // the change too.
            if (refresh) {
                readerPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Maps a theme position to a pair of background and text color resources; any position outside
     * 0 to 7 leaves both fields as they were.
     */
    public final void applyThemeColors(int position, boolean refresh) {
        try {
            switch (position) {
                case 0:
                    backgroundColor = R.color.col_theme_one_bg;
                    textColor = R.color.col_theme_one_text;
                    break;
                case 1:
                    backgroundColor = R.color.col_theme_two_bg;
                    textColor = R.color.col_theme_one_text;
                    break;
                case 2:
                    backgroundColor = R.color.col_theme_three_bg;
                    textColor = R.color.col_theme_one_text;
                    break;
                case 3:
                    backgroundColor = R.color.col_theme_four_bg;
                    textColor = R.color.col_theme_one_text;
                    break;
                case 4:
                    backgroundColor = R.color.col_theme_five_bg;
                    textColor = R.color.col_theme_five_text;
                    break;
                case 5:
                    backgroundColor = R.color.col_theme_six_bg;
                    textColor = R.color.col_theme_six_text;
                    break;
                case 6:
                    backgroundColor = R.color.col_theme_seven_bg;
                    textColor = R.color.col_theme_seven_text;
                    break;
                case 7:
                    backgroundColor = R.color.col_theme_one_text;
                    textColor = R.color.col_theme_eight_text;
                    break;
            }
            // The toolbar takes the same colors as the reader so that the whole screen follows the
            // theme.
            readerPagerAdapter.textView.setTextColor(getResources().getColor(textColor));
            readerPagerAdapter.readerBg.setBackgroundColor(getResources().getColor(backgroundColor));
            toolbar.setBackgroundColor(getResources().getColor(backgroundColor));
            toolbar.setTitleTextColor(getResources().getColor(textColor));
            if (refresh) {
                readerPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Creates a one-shot timer lasting readDurationMillis; the tick interval equals the whole
     * duration, so only onFinish does any work.
     */
    public final void startReadTimer() {
        try {
            timer = new CountDownTimer(readDurationMillis, readDurationMillis) {
                public void onTick(long millisUntilFinished) {
                }

                // The story read to its end is marked read in the database and in the list
                // entry, which topics shares
                public void onFinish() {
                    try {
                        // Reads index when the timer ends; this matches the story it was started
                        // for because every page change cancels or replaces the timer first.
                        Quote story = storyList.get(index);
                        storyDatabase.updateQuoteField(String.valueOf(story.getId()), "READ", "1");
                        story.setRead("1");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            };
            timer.start();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Reads the current story's title and plain text aloud, replacing anything already being
     * spoken.
     */
    public final void speakStory() {
        try {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }

            String content = null;
            if (storyList != null) {
                String description = storyList.get(index).getDescription();
                // The row of dots after the title adds a pause before the body is spoken.
                content = storyList.get(index).getTitle() + "..... " + Html.fromHtml(description).toString();
            }
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            if (content != null) {
                // The speech engine accepts at most getMaxSpeechInputLength characters per call,
                // so the text is cut into pieces one shorter than that. Example: with a limit of
                // 4000, a 9000-character text becomes pieces of 3999, 3999 and 1002 characters.
                int charactersPerSpeech = TextToSpeech.getMaxSpeechInputLength() - 1;
                Preconditions.checkArgument(charactersPerSpeech > 0, "The length may not be less than 1");
                final Splitter textSplitter = Splitter.fixedLength(charactersPerSpeech);
                List<String> textPieces = textSplitter.splitToList(content);
                for (String text : textPieces) {
                    // QUEUE_ADD queues each piece behind the last, so they are spoken in order
                    // without cutting each other off.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                }
            } else {
                // Only reached when storyList is null; the failure is recorded as an analytics
                // event.
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_SUCCESS", "TTS_ERROR");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click gets the bounce animation, optional vibration and a count toward the ad
        // manager's click total before dispatch by view id.
        AppUtils.bounceView(instance, v);
        AppUtils.vibrateIfEnabled(instance);
        AdManager.incrementUserClicks();
        int viewId = v.getId();
        if (viewId == R.id.btn_tts) {
            // Speech on/off; while it is on, each page change reads the new story aloud.
            if (ttsEnabled) {
                ttsEnabled = false;
                if (textToSpeech != null && textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                ttsToggleButton.setImageResource(R.drawable.ic_speak_m);
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_SUCCESS", "TTS_OFF");
            } else {
                ttsEnabled = true;
                AppUtils.showSnackbar(rootLayout, bannerContainer, getString(R.string.tts_pause), Snackbar.LENGTH_SHORT);
                speakStory();
                ttsToggleButton.setImageResource(R.drawable.ic_pause_m);
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_SUCCESS", "TTS_ON");
            }
        } else if (viewId == R.id.toggle_mode) {

            // Opening the panel refreshes the size label; closing it is the moment settings are
            // saved.
            if (readerView.getVisibility() == View.INVISIBLE || readerView.getVisibility() == View.GONE) {
                readerView.setVisibility(View.VISIBLE);
                fontSizeLabel.setText("" + fontSize);
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "READER_SETTINGS", "SHOW_READER_VIEW");
            } else {
                this.readerView.setVisibility(View.GONE);
                savePrefs();
            }
        } else if (viewId == R.id.icon_small_font) {
            // The font size goes down by 1 sp but never below 15; the analytics event is logged
            // even when the size is already at the limit.
            if (fontSize > 15) {
                fontSize--;
                fontSizeLabel.setText("" + fontSize);
                readerPagerAdapter.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                readerPagerAdapter.notifyDataSetChanged();
            }
            AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "READER_SETTINGS", "FONT_SMALL");
        } else if (viewId == R.id.icon_large_font) {
            // The font size goes up by 1 sp but never above 35.
            if (fontSize < 35) {
                fontSize++;
                fontSizeLabel.setText("" + fontSize);
                readerPagerAdapter.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                readerPagerAdapter.notifyDataSetChanged();
            }
            AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "READER_SETTINGS", "FONT_LARGE");
        }
    }

    /**
     * Set and cleared only by the speech button; onPageSelected reads it to decide whether to
     * speak the new page.
     */
    public boolean ttsEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_topic);
        instance = this;
        try {
            loadingDialog = AppUtils.showProgressDialog(this);
            rootLayout = findViewById(R.id.root_layout);
            try {
                bannerContainer = findViewById(R.id.ad_container);
                if (AdManager.adsEnabled) {
                    bannerAd = new AdView(instance);
                    // Posting defers loading the banner until the container has been laid out.
                    bannerContainer.post(() -> AdManager.showBannerAd(this, bannerContainer, bannerAd));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            Intent intent = getIntent();
            storyPosition = intent.getIntExtra("STORY_POS", 0);
            storyId = intent.getStringExtra("STORY_ID");
            storyDescription = intent.getStringExtra("STORY_DESCRIPTION");
            categoryName = intent.getStringExtra("STORY_CATEGORY_NAME");
            storyTitle = intent.getStringExtra("STORY_TITLE");
            statusRead = intent.getStringExtra("STORY_READ");
            favorite = intent.getStringExtra("STORY_FAVOURITE");
            String cat = intent.getStringExtra("STORY_CAT_ID");

            storyDatabase = new QuoteRepository(this);
            settings = AppPreferences.getInstance(getApplicationContext());
            showSwipeToast = settings.getBoolean("KEY_SWIPE_TOPIC_TOAST", false);
            // The saved theme, font and size must be loaded before setupThemeList and
            // setupFontList, which mark the saved choices as selected.
            readerTheme = settings.getInt("KEY_READER_THEME", 5);
            readerFont = settings.getInt("KEY_READER_FONT", 7);
            fontSize = settings.getInt("KEY_READER_FONT_SIZE", 16);

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            storyList = new ArrayList<>();
            if (cat != null) {
                categoryId = Integer.parseInt(cat);
            }

            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            fontAssets = Constants.READER_FONTS;
            // Needs storyList, storyPosition and the story extras already set above.
            fetchTopics();

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }

        try {
            toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> finish());

            // A missing category name falls back to the app name; the title itself is then
            // cleared.
            if (categoryName == null || categoryName.isEmpty()) {
                categoryName = getResources().getString(R.string.app_name);
            }
            getSupportActionBar().setTitle("");

            readerView = findViewById(R.id.reader_view);
            ttsToggleButton = findViewById(R.id.btn_tts);
            readerToggleButton = findViewById(R.id.toggle_mode);
            smallFontButton = findViewById(R.id.icon_small_font);
            largeFontButton = findViewById(R.id.icon_large_font);
            fontSizeLabel = findViewById(R.id.font_size_label);
            themeRecycler = findViewById(R.id.theme_recycler);
            fontRecycler = findViewById(R.id.font_recycler);

            smallFontButton.setOnClickListener(this);
            largeFontButton.setOnClickListener(this);

            ttsToggleButton.setOnClickListener(this);
            readerToggleButton.setOnClickListener(this);

            try {
                ViewPager readerPager = findViewById(R.id.reader_pager);
                readerPagerAdapter = new ReaderPagerAdapter(instance);
                readerPager.setAdapter(readerPagerAdapter);
                // A swipe makes the shown story the current one and restarts its read timer
                ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The pager position equals the index into storyList, because the pager
                        // shows that list in order.
                        index = position;
                        loadStory();
                        setupReadTimer();
                        if (!showSwipeToast) {
                            // Records that the user has swiped, so the swipe hint in onResume is
                            // not shown on later visits.
                            settings.putBoolean("KEY_SWIPE_TOPIC_TOAST", true);
                        }
                        if (ttsEnabled) {
                            speakStory();
                        }
                    }
                };
                readerPager.addOnPageChangeListener(pageChangeListener);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            try {
                // The engine starts asynchronously; the language is set only once the engine
                // reports success.
                textToSpeech = new TextToSpeech(this, status -> {
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                });

            } catch (Exception e) {
                AppUtils.logException(e);
            }

            // The first page does not raise onPageSelected, so its timer and fields are set up
            // here by hand.
            setupReadTimer();
            loadStory();

            setupThemeList();
            setupFontList();
            // The loading dialog stays up for AppUtils.delayMillis after setup, whatever happened
            // above.
            new Handler().postDelayed(
                    (() -> AppUtils.dismissDialog(loadingDialog)),
                    AppUtils.delayMillis);

            AdManager.showInterstitialAds(instance, false);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.vibrateIfEnabled(instance);
        AdManager.incrementUserClicks();
        int id = item.getItemId();
        if (id == R.id.action_copy_article) {

            try {
                AppUtils.vibrateIfEnabled(instance);
                AdManager.incrementUserClicks();

                // Starts from the fields filled in from the intent, then prefers the story on
                // screen; storyDescription is overwritten with that story's text.
                String content = this.storyDescription, heading = this.storyTitle;
                if (storyList != null && storyList.get(index) != null) {
                    String description = storyList.get(index).getDescription();
                    this.storyDescription = description;
                    heading = storyList.get(index).getTitle();
                    content = storyDescription;
                    if (description != null) {
                        // The clipboard gets plain text: the title, a blank line, then the story
                        // without markup.
                        content = Html.fromHtml(description).toString();
                    }
                }

                String contentWithTitle = heading + ":\n\n" + content;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", contentWithTitle);
                clipboard.setPrimaryClip(clip);
                AppUtils.showSnackbar(rootLayout, bannerContainer, getString(R.string.title_content_copied), Snackbar.LENGTH_SHORT);
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_SUCCESS", "COPY_CONTENT");

            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else if (id == R.id.action_share_article) {
            try {
                AppUtils.showSnackbar(rootLayout, bannerContainer, getString(R.string.init_share), Snackbar.LENGTH_SHORT);
                String content = this.storyDescription, heading = this.storyTitle;
                if (storyList != null && storyList.get(index) != null) {
                    String description = storyList.get(index).getDescription();
                    this.storyDescription = description;
                    heading = storyList.get(index).getTitle();
                    content = storyDescription;
                }

                // Shares the same title-and-text form as copy through the system chooser; a null
                // text is passed on as is.
                String contentWithTitle = heading + ":\n\n" + (content != null ? Html.fromHtml(content).toString() : content);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, contentWithTitle);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_SUCCESS", "SHARE_CONTENT");
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else if (id == R.id.action_favourite) {
            try {
                // Any value other than "0", including "1", becomes "0"; a null favorite throws,
                // and the exception is logged.
                String newValue = "0";
                if (favorite.equals("0")) {
                    newValue = "1";
                }
                // The new flag goes to the database first, then to the list entry and to the
                // matching entry in the shared topics list, so the list screen shows it too.
                storyDatabase.updateQuoteField(storyId, "FAVOURITE", newValue);
                favorite = newValue;
                if (storyList != null && storyList.get(index) != null) {
                    storyList.get(index).setFavourite(favorite);
                    Quote foundStory = findStory();
                    if (foundStory != null) {
                        if (AllTopicsListActivity.topics != null) {
                            // Uses the position that findStory stored in the story's categoryId
                            // field.
                            AllTopicsListActivity.topics.get(foundStory.getCategoryId()).setFavourite(favorite);
                        }
                    }
                }
                String message = getString(R.string.remove_favorite);
                if (newValue.equals("1")) {
                    message = getString(R.string.added_favorite);
                }
                AppUtils.showSnackbar(rootLayout, bannerContainer, message, Snackbar.LENGTH_SHORT);
                AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_SUCCESS", "MARK_FAV");
            } catch (Exception e) {
                AppUtils.dismissDialog(loadingDialog);
                AppUtils.logException(e);
            }
        } else if (id == R.id.action_speaker) {
            // Opens the system text-to-speech settings so that the user can change voice or
            // engine.
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            AppUtils.logAnalyticsEvent(firebaseAnalytics, logTag, "EVENT", "DETAIL_TEXT_QUOTE", "CHANGE_SPEAKER");
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onBackPressed() {

        try {
            // With ads on, the interstitial call takes over leaving the screen; this method calls
            // finish only with ads off or after an exception.
            if (AdManager.adsEnabled) {
                AdManager.incrementUserClicks();

                AdManager.showInterstitialAds(instance, true);

            } else {
                finish();
            }

        } catch (Exception e) {
            this.finish();
            AppUtils.logException(e);
        }

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Supplies the copy, share, favourite and speaker items that onOptionsItemSelected
        // handles.
        menuInflater.inflate(R.menu.menu_topic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }


        // Cancelling the timer stops a pending mark-as-read from writing after the database is
        // closed below.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (storyDatabase != null) {
            storyDatabase.closeDatabase();
            storyDatabase = null;
        }

        // shutdown releases the speech engine; the engine cannot be used again after this.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stops speech when the screen leaves the foreground; ttsEnabled keeps its value.
        if (bannerAd != null) {
            bannerAd.pause();
        }


        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }
        // The swipe hint, once per visit, until the user has swiped
        new Handler().postDelayed(
                (() -> {
                    // The hint needs at least two stories, since with one there is nothing to
                    // swipe to.
                    if (!showSwipeToast && !swipeToastShown && storyList != null && storyList.size() > 1) {
                        swipeToastShown = true;
                        AppUtils.showSnackbar(rootLayout, bannerContainer, getString(R.string.swipe_toast), Snackbar.LENGTH_LONG);
                    }
                }),
                AppUtils.delayMillis);
    }
}
