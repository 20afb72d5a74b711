package com.galnonia.secretsofsuccess.activities;

import P2.ArgumentCheck;

import A2.TextSplitter;

import b1.ChunkSplitter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.Story;

import d2.BannerAd;

import f.StoryDatabase;
import f.BaseActivity;

import g0.PrefsProvider;

import g5.ReaderPagerAdapter;
import g5.ReaderPageListener;
import g5.DelayedAction;
import g5.ReadTimer;
import g5.TtsInitListener;

import h5.FontAdapter;
import h5.ThemeAdapter;

import java.util.ArrayList;
import java.util.List;

import n5.AppFlags;
import n5.AppSettings;
import n5.Constants;
import n5.Utils;

/**
 * Reader screen for one story at a time. It shows a rotated copy of the shared topic list, with
 * text-to-speech, a read timer, and theme, font and size settings that persist across visits.
 */
public class DetailTopicActivity extends BaseActivity implements View.OnClickListener {
    public final String logTag = getClass().getSimpleName();

    public RelativeLayout readerView, rootLayout;


    public AppCompatImageView ttsToggleButton, readerToggleButton;

    public int categoryId = 0;
    public int backgroundColor, textColor;

    public ThemeAdapter themeAdapter = null;
    public FontAdapter fontAdapter = null;

    public ArrayList storyList;

    public StoryDatabase storyDatabase = null;

    public String storyId, statusRead;
    public String storyDescription = "";
    public String storyTitle = "";
    public String categoryName = "";
    public String favorite;

    public boolean showSwipeToast = false, swipeToastShown = false;

    public TextView smallFontButton, largeFontButton, fontSizeLabel;

    public Toolbar toolbar;
    public FrameLayout bannerContainer;

    public Dialog loadingDialog = null;

    public String[] fontAssets = null;

    public int readerTheme = 6, readerFont = 7;
    public TextToSpeech textToSpeech;

    public AppSettings settings = null;

    public int index = 0, readDurationMillis = 10000, storyPosition;
    public ReadTimer timer;
    public ReaderPagerAdapter readerPagerAdapter = null;
    public FirebaseAnalytics firebaseAnalytics;
    public RecyclerView themeRecycler, fontRecycler;
    public BannerAd bannerAd;
    public DetailTopicActivity instance = null;

    public SharedPreferences dPref = null;

    public int fontSizeValt = 17;

    /**
     * Copies the shared topic list rotated so the tapped story sits at index 0. For example, size
     * 5 and storyPosition 2 give the order 2,3,4,0,1. If storyPosition is outside 0..size, subList
     * throws, the exception is logged and storyList stays empty.
     */
    public final void fetchTopics() {
        try {
            if (AllTopicsListActivity.topics != null) {
                int size = AllTopicsListActivity.topics.size();
                // subList returns views, and addAll copies their elements into storyList, so later
                // changes to storyList order do not touch the shared list.
                List<Story> storiesTemp1 = AllTopicsListActivity.topics.subList(storyPosition, size);
                List<Story> storiesTemp2 = AllTopicsListActivity.topics.subList(0, storyPosition);
                storyList.addAll(storiesTemp1);
                storyList.addAll(storiesTemp2);
            } else if (storyDescription != null) {
                Story story = new Story();
                story.setAuthor("");
                story.setTitle(storyTitle);
                story.setDescription(storyDescription);
                story.setRead(statusRead);
                story.setFavourite(favorite);
                story.setId(Integer.parseInt(storyId));
                storyList.add(story);
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Syncs storyId and favorite with the story at the current index, so the favourite action
     * updates the story on screen rather than the one passed in the intent.
     */
    public final void loadStory() {
        Story story = null;
        try {
            if (storyList != null && storyList.size() > 0) {
                story = (Story) storyList.get(index);
            }
            if (story != null) {
                storyId = String.valueOf(story.id);
                favorite = story.favourite;
            }
        } catch (Exception e) {
            Utils.dismissDialog(loadingDialog);
            Utils.logError(e);
        }
    }

    /**
     * Only an unread story ("0") gets a timer, sized to its word count. Any existing timer is
     * cancelled first, so at most one ReadTimer runs. A null read flag throws and is logged, with
     * no timer started.
     */
    public final void setupReadTimer() {
        try {
            if (storyList == null || storyList.size() == 0) {
                return;
            }

            Story story = (Story) storyList.get(index);
            if (story != null) {
                if (story.getRead().equals("0") && story.getDescription() != null) {
                    // Content length affects the read duration
                    String description = Html.fromHtml(story.getDescription()).toString();

                    String text = description;
                    int wordCount = 0;
                    // Kept as 15 seconds when the description is empty.
                    int totalReadTime = 15;
                    try {
                        if (text != null && !text.isEmpty()) {
                            String[] words = new String[0];
                            try {
                                if (!text.isEmpty()) {
                                    words = text.split("\\s+");
                                    wordCount = words.length; // word count
                                }
                            } catch (Exception ignored) {
                                Utils.logError(ignored);
                            }

                            // average reading speed in words per minute
                            int avgSpeedWpsEn = 300;

                            // whole minutes plus one second per five remaining words
                            int avgReadTimeMinutesActual = Math.round(wordCount / avgSpeedWpsEn);
                            int avgReadTimeWordsActual = wordCount % avgSpeedWpsEn;
                            // Under five remaining words add no seconds, so a story of 1 to 4
                            // words gets a duration of 0.
                            int readSecondsRemainder = Math.round(avgReadTimeWordsActual / 5);
                            int readSecondsTotal = avgReadTimeMinutesActual * 60;
                            totalReadTime = readSecondsTotal + readSecondsRemainder;
                        }
                    } catch (Exception e) {
                        Utils.logError(e);
                    }
                    readDurationMillis = totalReadTime * 1000;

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
            Utils.logError(e);
        }
    }

    /**
     * Looks up the current story in the shared list by numeric id. On a match it stores the list
     * index in categoryId, and the favourite action relies on that to update the same entry. It
     * returns null if storyId is not numeric, the list is null, or no id matches.
     */
    public final Story findStory() {
        try {
            int sId = Integer.parseInt(storyId);
            if (AllTopicsListActivity.topics != null) {
                int size = AllTopicsListActivity.topics.size();
                for (int i = 0; i < size; i++) {
                    Story story = (Story) AllTopicsListActivity.topics.get(i);
                    if (story.getId() == sId) {
                        story.categoryId = i;
                        return story;
                    }
                }
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
        return null;
    }

    /**
     * These keys must match the ones read in onCreate, or the reader settings will not survive a
     * restart.
     */
    public final void savePrefs() {
        try {
            settings.putInt("KEY_READER_FONT_SIZE", fontSizeValt);
            settings.putInt("KEY_READER_THEME", readerTheme);
            settings.putInt("KEY_READER_FONT", readerFont);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * readerFont is passed as the initially selected index, so it must stay within fontAssets.
     * Every face is loaded up front, and any missing asset aborts the whole list (logged).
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
            fontAdapter.onItemClickListener = (position, font) -> applyFontFace(position, true);
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public final void setupThemeList() {
        try {

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            themeRecycler.setHasFixedSize(true);
            themeRecycler.setLayoutManager(mLayoutManager);
            String[] themeTitles = {"Theme_color1", "Theme_color2", "Theme_color3", "Theme_color4", "Theme_color5", "Theme_color6", "Theme_color7", "Theme_color8"};
            // The adapter's item count comes from the eight titles, so taps yield positions 0 to
            // 7, the range applyThemeColors handles.
            themeAdapter = new ThemeAdapter(themeTitles, readerTheme, 1);
            themeRecycler.setAdapter(themeAdapter);
            themeAdapter.onItemClickListener = (position, theme) -> {
                readerTheme = position;
                applyThemeColors(position, true);
            };
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * position indexes fontAssets. An out-of-range value throws and is logged, leaving the current
     * typeface. refresh is false when applying silently and true when the user taps.
     */
    public final void applyFontFace(int position, boolean refresh) {
        try {
            String f = fontAssets[position];
            Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/" + f);
            String fontName = fontAssets[position];
            if (readerPagerAdapter.textView != null) {
                readerPagerAdapter.textView.setTypeface(typeface);
            }
            if (refresh) {
                readerPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Values outside 0 to 7 match no case, so the previous colors (or 0 on first use) are applied.
     * Toolbar colors follow the reader colors so both stay in step.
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
            readerPagerAdapter.textView.setTextColor(getResources().getColor(textColor));
            readerPagerAdapter.readerBg.setBackgroundColor(getResources().getColor(backgroundColor));
            toolbar.setBackgroundColor(getResources().getColor(backgroundColor));
            toolbar.setTitleTextColor(getResources().getColor(textColor));
            if (refresh) {
                readerPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    public final void startReadTimer() {
        try {
            // The same value is passed for both durations, so a single tick coincides with the
            // finish.
            timer = new ReadTimer(DetailTopicActivity.this, readDurationMillis, readDurationMillis);
            timer.start();
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    /**
     * Speech is split into pieces shorter than the engine's input limit and queued in order. Any
     * current speech is stopped first, so pieces from a previous story are not appended after it.
     * An empty storyList makes get(index) throw; this is logged and nothing is spoken.
     */
    public final void speakStory() {
        try {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }

            String content = null;
            if (storyList != null) {
                String description = (((Story) (storyList.get(index))).getDescription());
                content = ((Story) (storyList.get(index))).getTitle() + "..... " + Html.fromHtml(description).toString();
            }
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            if (content != null) {
                // One below the limit so each piece stays strictly under it. The check below
                // rejects an engine limit of 1 or less.
                int charactersPerSpeech = TextToSpeech.getMaxSpeechInputLength() - 1;
                ArgumentCheck.checkArgument("The length may not be less than 1", charactersPerSpeech > 0);
                ChunkSplitter chunkSplitter = new ChunkSplitter(charactersPerSpeech, 15);
                final TextSplitter textSplitter = new TextSplitter(chunkSplitter);
                List<String> textPieces = (List<String>) textSplitter.split(content);
                for (String text : textPieces) {
                    // queue mode 1 appends to the playback queue
                    textToSpeech.speak(text, 1, null, null);
                }
            } else {
                Utils.logEvent(firebaseAnalytics, logTag, "DETAIL_SUCCESS", "TTS_ERROR");
            }
        } catch (Exception e) {
            Utils.logError(e);
        }
    }

    @Override
    public void onClick(View v) {
        Utils.logClick(instance, v);
        Utils.logScreen(instance);
        AppFlags.resetFlags();
        String TAG = logTag;
        int viewId = v.getId();
        if (viewId == R.id.btn_tts) {
            // Turning speech off only stops playback. Turning it on restarts from the beginning of
            // the current story.
            if (ttsEnabled) {
                ttsEnabled = false;
                if (textToSpeech != null && textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                }
                ttsToggleButton.setImageResource(R.drawable.ic_speak_m);
                Utils.logEvent(firebaseAnalytics, TAG, "DETAIL_SUCCESS", "TTS_OFF");
            } else {
                ttsEnabled = true;
                Utils.showSnackbar(rootLayout, bannerContainer, getString(R.string.tts_pause), Snackbar.LENGTH_SHORT);
                speakStory();
                ttsToggleButton.setImageResource(R.drawable.ic_pause_m);
                Utils.logEvent(firebaseAnalytics, TAG, "DETAIL_SUCCESS", "TTS_ON");
            }
        } else if (viewId == R.id.toggle_mode) {

            // Reader settings are saved only when this panel is closed, so theme or font changes
            // made while it is open are lost if the screen closes first.
            if (readerView.getVisibility() == View.INVISIBLE || readerView.getVisibility() == View.GONE) {
                readerView.setVisibility(View.VISIBLE);
                fontSizeLabel.setText("" + fontSizeValt);
                Utils.logEvent(firebaseAnalytics, TAG, "READER_SETTINGS", "SHOW_READER_VIEW");
            } else {
                this.readerView.setVisibility(View.GONE);
                savePrefs();
            }
        } else if (viewId == R.id.icon_small_font) {
            // Font size is kept within 15 to 35 sp. A tap at either bound still logs the event but
            // changes nothing.
            if (fontSizeValt > 15) {
                fontSizeValt--;
                fontSizeLabel.setText("" + fontSizeValt);
                readerPagerAdapter.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeValt);
                readerPagerAdapter.notifyDataSetChanged();
            }
            Utils.logEvent(firebaseAnalytics, TAG, "READER_SETTINGS", "FONT_SMALL");
        } else if (viewId == R.id.icon_large_font) {
            if (fontSizeValt < 35) {
                fontSizeValt++;
                fontSizeLabel.setText("" + fontSizeValt);
                readerPagerAdapter.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeValt);
                readerPagerAdapter.notifyDataSetChanged();
            }
            Utils.logEvent(firebaseAnalytics, TAG, "READER_SETTINGS", "FONT_LARGE");
        }
    }

    public boolean ttsEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_topic);
        instance = this;
        try {
            loadingDialog = Utils.createLoadingDialog(this);
            rootLayout = findViewById(R.id.root_layout);
            try {
                bannerContainer = findViewById(R.id.ad_container);
                if (AppFlags.adsEnabled) {
                    bannerAd = new BannerAd(instance);
                    bannerContainer.post(new DelayedAction(this, 2));
                }
            } catch (Exception e) {
                Utils.logError(e);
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

            storyDatabase = new StoryDatabase(this);
            settings = AppSettings.getInstance(getApplicationContext());
            showSwipeToast = settings.getBoolean("KEY_SWIPE_TOPIC_TOAST");
            // These fallbacks apply when nothing is saved yet and take precedence over the field
            // initializers.
            readerTheme = settings.getInt("KEY_READER_THEME", 5);
            readerFont = settings.getInt("KEY_READER_FONT", 7);
            fontSizeValt = settings.getInt("KEY_READER_FONT_SIZE", 16);

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            storyList = new ArrayList<>();
            if (cat != null) {
                categoryId = Integer.parseInt(cat);
            }

            dPref = PrefsProvider.getDefaultPreferences(getApplicationContext());

            fontAssets = Constants.READER_FONTS;
            // Must run before setupReadTimer and loadStory, which both read storyList at index 0.
            fetchTopics();

        } catch (Exception e) {
            Utils.logError(e);
            Utils.dismissDialog(loadingDialog);
        }

        try {
            toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> finish());

            if (categoryName == null || categoryName.isEmpty()) {
                categoryName = getResources().getString(R.string.app_name);
            }
            toolbar.setTitle("");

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
                // Created before setupThemeList and setupFontList, whose click handlers use
                // readerPagerAdapter. If creation fails here, those handlers only log errors.
                readerPagerAdapter = new ReaderPagerAdapter(instance);
                readerPager.setAdapter(readerPagerAdapter);
                ReaderPageListener pageChangeListener = new ReaderPageListener(this, 1);
                readerPager.addOnPageChangeListener(pageChangeListener);
            } catch (Exception e) {
                Utils.logError(e);
            }
            try {
                textToSpeech = new TextToSpeech(this, new TtsInitListener(this, 2));

            } catch (Exception e) {
                Utils.logError(e);
            }

            // Both calls tolerate an empty storyList and return without changes.
            setupReadTimer();
            loadStory();

            setupThemeList();
            setupFontList();
            new Handler().postDelayed(
                    (new DelayedAction(this, 0)),
                    Utils.DELAY_MILLIS);

            AppFlags.loadAds(instance, false);
        } catch (Exception e) {
            Utils.logError(e);
            Utils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Utils.logMenuAction(instance);
        AppFlags.resetFlags();
        String TAG = logTag;
        int id = item.getItemId();
        if (id == R.id.action_copy_article) {

            try {
                Utils.logMenuAction(instance);
                AppFlags.resetFlags();

                String content = this.storyDescription, heading = this.storyTitle;
                // On an empty storyList, get(index) throws and the copy is skipped (logged).
                // Otherwise, the current story replaces the intent values, and storyDescription is
                // overwritten as a side effect.
                if (storyList != null && storyList.get(index) != null) {
                    String description = ((Story) (storyList.get(index))).getDescription();
                    this.storyDescription = description;
                    String title = ((Story) (storyList.get(index))).getTitle();
                    heading = title;
                    content = storyDescription;
                    if (description != null) {
                        content = Html.fromHtml(description).toString();
                    }
                }

                String contentWithTitle = heading + ":\n\n" + content;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", contentWithTitle);
                clipboard.setPrimaryClip(clip);
                Utils.showSnackbar(rootLayout, bannerContainer, getString(R.string.title_content_copied), Snackbar.LENGTH_SHORT);
                Utils.logEvent(firebaseAnalytics, TAG, "DETAIL_SUCCESS", "COPY_CONTENT");

            } catch (Exception e) {
                Utils.logError(e);
            }
        } else if (id == R.id.action_share_article) {
            try {
                Utils.showSnackbar(rootLayout, bannerContainer, getString(R.string.init_share), Snackbar.LENGTH_SHORT);
                String content = this.storyDescription, heading = this.storyTitle;
                if (storyList != null && storyList.get(index) != null) {
                    String description = ((Story) (storyList.get(index))).getDescription();
                    this.storyDescription = description;
                    String title = ((Story) (storyList.get(index))).getTitle();
                    heading = title;
                    content = storyDescription;
                }

                // The HTML is converted only when present, so a null description is shared as the
                // text "null" after the heading.
                String contentWithTitle = heading + ":\n\n" + (content != null ? Html.fromHtml(content).toString() : content);
                Intent sharIntent = new Intent(Intent.ACTION_SEND);
                sharIntent.setType("text/plain");
                sharIntent.putExtra(Intent.EXTRA_TEXT, contentWithTitle);
                startActivity(Intent.createChooser(sharIntent, getResources().getString(R.string.share_using)));
                Utils.logEvent(firebaseAnalytics, TAG, "DETAIL_SUCCESS", "SHARE_CONTENT");
            } catch (Exception e) {
                Utils.logError(e);
            }
        } else if (id == R.id.action_favourite) {
            try {
                // Favourite is a "0"/"1" flag, and any value other than "0" is treated as set. A
                // null favorite throws, and neither the database nor the lists are changed.
                String newValue = "0";
                if (favorite.equals("0")) {
                    newValue = "1";
                }
                // The database, the reader's list and the shared topic list are each updated, so
                // the list screen shows the new flag without reloading.
                storyDatabase.update(storyId, "FAVOURITE", newValue);
                favorite = newValue;
                if (storyList != null && storyList.get(index) != null) {
                    ((Story) (storyList.get(index))).setFavourite(favorite);
                    Story foundStory = findStory();
                    if (foundStory != null) {
                        if (AllTopicsListActivity.topics != null) {
                            int category = foundStory.getCategoryId();
                            String title = foundStory.getTitle();
                            // Relies on findStory having stored the shared-list index in
                            // categoryId just above.
                            Story story = (Story) AllTopicsListActivity.topics.get(category);
                            story.setFavourite(favorite);
                        }
                    }
                }
                String message = getString(R.string.remove_favorite);
                if (newValue.equals("1")) {
                    message = getString(R.string.added_favorite);
                }
                Utils.showSnackbar(rootLayout, bannerContainer, message, Snackbar.LENGTH_SHORT);
                Utils.logEvent(firebaseAnalytics, TAG, "DETAIL_SUCCESS", "MARK_FAV");
            } catch (Exception e) {
                Utils.dismissDialog(loadingDialog);
                Utils.logError(e);
            }
        } else if (id == R.id.action_speaker) {
            Intent intent = new Intent();
            // Opens the system text-to-speech settings so the user can change the voice or engine.
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            Utils.logEvent(firebaseAnalytics, TAG, "DETAIL_TEXT_QUOTE", "CHANGE_SPEAKER");
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onBackPressed() {

        try {
            // With ads on, closing is left to the ad flow started here, and finish is not called
            // directly. Any exception still finishes the screen.
            if (AppFlags.adsEnabled) {
                AppFlags.resetFlags();

                AppFlags.loadAds(instance, true);

            } else {
                finish();
            }

        } catch (Exception e) {
            this.finish();
            Utils.logError(e);
        }

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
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


        // Cancelled so the timer cannot fire against a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (storyDatabase != null) {
            storyDatabase.close();
            storyDatabase = null;
        }

        // shutdown releases the speech engine, and the instance must not be used afterwards.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (bannerAd != null) {
            bannerAd.pause();
        }


        // Speech stops when the screen leaves the foreground. It does not resume on return;
        // ttsEnabled keeps its value and the button icon is unchanged.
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
        new Handler().postDelayed(
                (new DelayedAction(this, 1)),
                Utils.DELAY_MILLIS);
    }
}
