/*
 * Shows quotes one per page in a ViewPager and lets the user copy, share, favourite or hear the
 * visible one. onCreate runs readIntentExtras, which reads the extras and builds the quotes list
 * through loadQuotes, then setupViews, which wires the toolbar, pager, speaker button and
 * text-to-speech, and finally loadAds. Page changes update currentPosition, storyId and
 * favouriteStatus, and the menu actions and the speaker act on the quote at currentPosition. A
 * CountDownTimer sized from the estimated reading time marks an unread quote read, both in
 * QuoteRepository and in the static ShowDetailListActivity.topics list.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one quote per ViewPager page, starting with the quote picked in ShowDetailListActivity.
 * Opened from the daily notification (FROM set), it shows only the notified quote.
 * Read and favourite changes are written to QuoteRepository and copied into
 * ShowDetailListActivity.topics so the list shows them too.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Pages are indexed directly into this list. In the normal case it is topics rotated so that
     * index 0 is the tapped quote. From the notification it holds one quote built from the extras.
     */
    public List<Quote> quotes;
    /**
     * Index in ShowDetailListActivity.topics of the tapped quote, used as the rotation point in
     * loadQuotes.
     */
    int storyPos;
    /**
     * Id and "0"/"1" flags of the quote being acted on. They start from the extras and are then
     * kept in step with the current page by onPageSelected, refreshCurrentQuote and markRead.
     */
    String storyId, favouriteStatus, readStatus;
    /**
     * Start as the extras values. copyStory, shareStory and every instantiateItem call overwrite
     * them, so they track the last page built rather than the page on screen.
     */
    String description = "";
    String title = "";
    String categoryName = "";
    ProgressDialog progressDialog = null;
    AnimationDrawable animation = null;
    /**
     * isRead is set by instantiateItem. swipeToastShown is the stored preference read once at
     * startup, deciding whether the swipe hint toast appears.
     */
    boolean isRead, swipeToastShown = false;
    /**
     * At most one pending timer is kept here; restartReadTimer and onDestroy cancel it before it
     * is replaced or the activity goes away.
     */
    CountDownTimer readTimer;
    /**
     * Index into quotes, not into topics; the two differ whenever storyPos is non-zero.
     */
    int currentPosition = 0;
    /**
     * Parsed from the STORY_CAT_ID extra; stays 0 when that extra is absent.
     */
    private int categoryId;
    TextToSpeech tts;
    AppCompatImageView ttsButton;
    private FirebaseAnalytics analytics;
    AdView adView;
    /**
     * Milliseconds before the current quote counts as read; restartReadTimer replaces this default
     * for each unread page.
     */
    int readDelay = 10000;
    /**
     * Text size in sp applied to each page's TextView as it is built.
     */
    float fontSize = 15f;
    AppPreferences prefs = null;
    RelativeLayout quoteLayout;
    /**
     * Speaker toggle state; when true, each newly selected page is spoken automatically.
     */
    boolean ttsEnabled = false;
    /**
     * Result of setLanguage from onInit. It is 0 until init completes, which is neither of the two
     * failure codes that speakStory rejects.
     */
    int ttsStatus;
    private FrameLayout adContainer;
    SharedPreferences preferences = null;
    private QuoteRepository storyDatabase = null;
    private String logTag = DetailActivity.class.getSimpleName();

    /**
     * Puts "title:\n\nplain text" for the current page on the clipboard. For example, title Grit
     * with description <b>Keep going</b> becomes "Grit:\n\nKeep going". When quotes is null, the
     * title and description fields are used instead. With an empty list, get throws and the catch
     * shows the error toast.
     */
    private void copyStory() {
        try {
            AppUtils.vibrateIfEnabled(DetailActivity.this);
            AdManager.incrementUserClicks();
            String storyTitle = title;
            String storyDes = description;
            if (quotes != null) {
                if (quotes.get(currentPosition) != null) {
                    description = quotes.get(currentPosition).getDescription();
                    storyTitle = quotes.get(currentPosition).getTitle();
                    storyDes = description;
                    if (storyDes != null) {
                        // Html.fromHtml drops the markup so the clipboard gets readable text
                        // instead of tags.
                        storyDes = Html.fromHtml(storyDes).toString();
                    }
                }
            }
            storyDes = storyTitle + ":\n\n" + storyDes;
            String copyStoryContent = storyDes;
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", copyStoryContent);
            clipboard.setPrimaryClip(clip);
            AppUtils.showStyledToast(DetailActivity.this, getString(R.string.copy_clipbaord_toast), Toast.LENGTH_SHORT);

            // An interstitial is requested only when the engine exists and is not currently
            // speaking; if tts is null no ad is requested here.
            if (tts != null) {
                if (!tts.isSpeaking())
                    AdManager.showInterstitialAds(DetailActivity.this, false);
            }
            AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "BOTTOM_BUTTONS", "COPY");

        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Linear search of ShowDetailListActivity.topics for the quote whose id equals the numeric
     * storyId, taking the first match. It writes the found index into the quote's position field
     * so callers can index topics directly. It returns null when topics is null, nothing matches,
     * or storyId is not numeric (the parse exception is caught and logged).
     */
    private Quote findQuoteById() {
        Quote quote = null;
        try {
            int storyIdN = Integer.parseInt(storyId);
            if (ShowDetailListActivity.topics != null) {
                int totalSize = ShowDetailListActivity.topics.size();
                for (int i = 0; i < totalSize; i++) {
                    Quote q = ShowDetailListActivity.topics.get(i);
                    if (q.getId() == storyIdN) {
                        quote = q;
                        q.position = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return quote;
    }

    /**
     * Builds the same "title:\n\ntext" string as copyStory and hands it to the system share
     * chooser as text/plain. Unlike copyStory, the markup is stripped here even when the fallback
     * description field is used.
     */
    private void shareStory() {
        try {
            AppUtils.showStyledToast(DetailActivity.this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);

            String storyTitle = title;
            String storyDes = description;
            if (quotes != null) {
                if (quotes.get(currentPosition) != null) {
                    description = quotes.get(currentPosition).getDescription();
                    storyTitle = quotes.get(currentPosition).getTitle();
                    storyDes = description;
                }
            }
            if (storyDes != null) {
                storyDes = Html.fromHtml(storyDes).toString();
            }

            storyDes = storyTitle + ":\n\n" + storyDes;
            String shareStoryContent = storyDes;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareStoryContent);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Splits text at spaces into chunks each shorter than size, every word keeping a trailing
     * space. Trace with "aa bbb cc" and size 7: "aa " fits (3<7); "bbb" would need 3+3+1=7, which
     * is not below 7, so "aa " is emitted and "bbb " starts a new chunk. "cc" then needs 2+4+1=7,
     * so "bbb " is emitted, and the final "cc " is added after the loop. It returns null for null
     * text or on any exception, after an error toast.
     */
    private String[] splitForSpeech(String text, int size) {

        if (text == null) {
            return null;
        }
        try {
            final String delimiters = " "; //split at space
            String[] seperatedByWord = text.split(delimiters);
            StringBuilder stringBuilder = new StringBuilder();
            List<String> tempList = new ArrayList<>();
            int tempCount = 0;
            // Text that already fits is returned whole as a single element, with no trailing space
            // added.
            if (text.length() < size) {
                tempList.add(text);
                String[] parts = tempList.toArray(new String[tempList.size()]);
                return parts;
            }
            for (int i = 0; tempCount < size && i < seperatedByWord.length; i++) {
                // The +1 counts the space appended after the word; the strict comparison keeps
                // every chunk length below size.
                if (seperatedByWord[i].length() + tempCount + 1 < size) {
                    stringBuilder.append(seperatedByWord[i]).append(" ");
                    tempCount += seperatedByWord[i].length() + 1;
                } else {
                    tempList.add(stringBuilder.toString());
                    stringBuilder = new StringBuilder();
                    tempCount = 0;
                    // the word that did not fit starts the next chunk
                    stringBuilder.append(seperatedByWord[i]).append(" ");
                    tempCount += seperatedByWord[i].length() + 1;
                }
            }
            // The chunk still being built when the loop ends is always appended, so the last words
            // are not lost.
            tempList.add(stringBuilder.toString());
            String[] finalArray = tempList.toArray(new String[tempList.size()]);
            return finalArray;
        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Rotates topics so the tapped quote comes first and swiping wraps around. Example: topics
     * [A,B,C,D] with storyPos 2 gives first [C,D] and second [A,B], so quotes becomes [C,D,A,B].
     * addAll copies references, so these Quote objects are the same instances held in topics. A
     * storyPos beyond the list size makes subList throw; the exception is logged and quotes stays
     * empty.
     */
    public void loadQuotes() {
        try {
            if (ShowDetailListActivity.topics != null && getIntent().getStringExtra("FROM") == null) {
                int totalCount = ShowDetailListActivity.topics.size();
                AppUtils.logDebug("Actual allCategoryQuotesArrayList size: " + totalCount);
                List<Quote> first = ShowDetailListActivity.topics.subList(storyPos, totalCount);
                List<Quote> second = ShowDetailListActivity.topics.subList(0, storyPos);
                quotes.addAll(first);
                quotes.addAll(second);
            } else {
                // Without the shared list, or when opened from the notification (FROM set), a
                // single quote is built from the intent extras. A
                // non-numeric storyId makes parseInt throw; the error is logged and quotes stays
                // empty.
                if (description != null) {
                    Quote q = new Quote();
                    q.categoryId = 0;
                    q.setTitle(title);
                    q.setDescription(description);
                    q.setRead(readStatus);
                    q.setFavourite(favouriteStatus);
                    q.setId(Integer.parseInt(storyId));
                    quotes.add(q);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Copies the id and favourite flag of the quote at currentPosition into storyId and
     * favouriteStatus. At startup this is page 0, the tapped quote. With an empty list, the extras
     * values are kept.
     */
    public void refreshCurrentQuote() {
        try {
            AppUtils.logDebug("checkFavourite++++++");
            Quote quote = null;
            if (quotes != null) {
                if (quotes.size() > 0)
                    quote = quotes.get(currentPosition);
            }

            if (quote != null) {
                storyId = String.valueOf(quote.id);
                favouriteStatus = quote.favourite;
            }
        } catch (Exception e) {
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * For an unread quote ("0") with a description, the estimated reading time is treated as
     * seconds, so an estimate of 12 gives readDelay 12000. The old timer is then cancelled and a
     * new one started. Any other read status only cancels the timer, so a swipe away before it
     * fires never marks the previous quote read.
     */
    public void restartReadTimer() {
        try {
            AppUtils.logDebug("checkContentCountDownTimer++++++");
            if (quotes == null || quotes.size() == 0) {
                return;
            }
            Quote quote = quotes.get(currentPosition);
            if (quote != null) {
                // This local shadows the readStatus field, so checking a page here does not change
                // the field that instantiateItem reads.
                String readStatus = quote.getRead();
                AppUtils.logDebug("Read Status:" + readStatus);
                if (readStatus.equals("0") && quote.getDescription() != null) {
                    String contentBodyText = Html.fromHtml(quote.getDescription()).toString();
                    int timeRead = AppUtils.estimateReadingTime(contentBodyText);
                    AppUtils.logDebug("Read Time: " + timeRead);
                    readDelay = timeRead * 1000;

                    if (readTimer != null) {
                        readTimer.cancel();
                        readTimer = null;
                    }
                    startReadTimer();
                } else {
                    if (readTimer != null) {
                        readTimer.cancel();
                        readTimer = null;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Must run before setupViews, since the pager adapter reads quotes, fontSize and readStatus.
     * It shows the progress dialog, which setupViews dismisses after a short delay; on error the
     * catch dismisses it instead.
     */
    public void readIntentExtras() {
        try {
            progressDialog = AppUtils.showProgressDialog(DetailActivity.this);
            AppUtils.isNetworkAvailable(DetailActivity.this);
            Intent intent = getIntent();
            storyPos = intent.getIntExtra("STORY_POS", 0);
            storyId = intent.getStringExtra("STORY_ID");
            description = intent.getStringExtra("STORY_DESCRIPTION");
            categoryName = intent.getStringExtra("STORY_CATEGORY_NAME");
            title = intent.getStringExtra("STORY_TITLE");
            readStatus = intent.getStringExtra("STORY_READ");
            favouriteStatus = intent.getStringExtra("STORY_FAVOURITE");
            String catIdS = intent.getStringExtra("STORY_CAT_ID");
            storyDatabase = new QuoteRepository(DetailActivity.this);
            prefs = AppPreferences.getInstance(getApplicationContext());
            swipeToastShown = prefs.getBoolean("KEY_SWIPE_QUOTE_TOAST", false);
            analytics = FirebaseAnalytics.getInstance(DetailActivity.this);
            // Created before loadQuotes runs, because loadQuotes adds to this list rather than
            // assigning it.
            quotes = new ArrayList<>();
            AppUtils.logDebug("catId: " + catIdS + " : categoryName: " + categoryName);
            if (catIdS != null)
                categoryId = Integer.parseInt(catIdS);
            preferences = PreferenceManager.getDefaultSharedPreferences(DetailActivity.this.getApplicationContext());
            // The stored font step, default 0, is turned by getFontSize into the sp size set on
            // every page's text.
            int currentFontSize = preferences.getInt(getString(R.string.key_font_size), 0);
            fontSize = AppUtils.getFontSize(currentFontSize);
            AppUtils.logDebug("storyFontSize: " + fontSize);
            loadQuotes();
        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * The engine initialises asynchronously, and onInit later records the language result and
     * applies rate and pitch. Until then ttsStatus stays 0 and speaking can already be attempted.
     */
    public void initTts() {
        try {
            tts = new TextToSpeech(DetailActivity.this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.ENGLISH);
                        ttsStatus = result;
                        // When English is missing or unsupported, rate and pitch are left alone;
                        // the stored status makes speakStory show the not-supported toast.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        } else {
                            float speechRateFloat = 1.0f, pitchRateFloat = 1.0f;
                            try {
                                // Stored percent-like ints, default 100, are turned into floats
                                // via AppUtils.formatRating. Any parse failure falls back to
                                // normal rate and pitch of 1.0.
                                int speechRate = preferences.getInt(getString(R.string.key_Speech_Rate), 100);
                                int pitchRate = preferences.getInt(getString(R.string.key_Pitch_Rate), 100);
                                speechRateFloat = Float.parseFloat(AppUtils.formatRating(speechRate));
                                pitchRateFloat = Float.parseFloat(AppUtils.formatRating(pitchRate));

                                AppUtils.logDebug("speechRateFloat:" + speechRateFloat + " :: pitchRateFloat:" + pitchRateFloat);

                            } catch (Exception e) {
                                AppUtils.logException(e);
                                speechRateFloat = 1.0f;
                                pitchRateFloat = 1.0f;
                            }

                            tts.setSpeechRate(speechRateFloat);
                            tts.setPitch(pitchRateFloat);
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    public void setupViews() {
        try {
            Toolbar toolbar = findViewById(R.id.activity_detail_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // With no category name in the extras, the toolbar shows the app name instead.
            if (categoryName == null || categoryName.isEmpty()) {
                categoryName = getResources().getString(R.string.app_name);
            }

            AppUtils.logDebug("categoryName: " + categoryName);
            getSupportActionBar().setTitle(categoryName);

            quoteLayout = findViewById(R.id.quoteDetailRelativelayoutid);
            ttsButton = findViewById(R.id.ttspeechImageId);
            ViewPager pager = findViewById(R.id.viewpager);
            pager.setAdapter(new StoryPagerAdapter());
            // onPageSelected stores the given position as the current page, copies that quote's id and
            // favourite status, and restarts the read timer for it.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    AdManager.incrementUserClicks();
                    if (quotes != null) {
                        if (quotes.size() > 0) {
                            if (quotes.get(currentPosition) != null) {
                                storyId = String.valueOf(quotes.get(currentPosition).getId());
                                favouriteStatus = quotes.get(currentPosition).favourite;
                                restartReadTimer();
                                if (!swipeToastShown) {
                                    // Storing the flag means the swipe hint toast in setupViews is
                                    // skipped the next time this screen opens.
                                    prefs.putBoolean("KEY_SWIPE_QUOTE_TOAST", true);
                                }

                                // With the speaker on, speakStory stops the previous page's speech
                                // and starts the new page.
                                if (ttsEnabled)
                                    speakStory();
                                if (tts != null) {
                                    if (!tts.isSpeaking())
                                        AdManager.showInterstitialAds(DetailActivity.this, false);
                                }
                                AppUtils.logAnalyticsEvent(analytics, logTag, "EVENT", "BOTTOM_BUTTONS", "SWIPE");
                            }
                        }
                    }
                }

            });
            // Flips the speaker state: turning it off stops speech at once, and turning it on
            // speaks the current page straight away. The icon is updated to match.
            ttsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrateIfEnabled(DetailActivity.this);
                    AppUtils.logDebug("textToSpeechButton: " + ttsEnabled);
                    if (ttsEnabled) {
                        ttsEnabled = false;
                        stopSpeaking();
                        ttsButton.setImageResource(R.drawable.speaker_off);
                    } else {
                        ttsEnabled = true;
                        speakStory();
                        ttsButton.setImageResource(R.drawable.speaker_on);
                    }

                }
            });

            // Startup order: the engine begins initialising, the timer starts for page 0, and
            // storyId and favouriteStatus are synced to page 0. onPageSelected is not called for
            // the first page, so this does its work here.
            initTts();
            restartReadTimer();
            refreshCurrentQuote();
            // The swipe hint is only useful with more than one page, so a single notification
            // quote never shows it.
            if (!swipeToastShown) {
                if (quotes != null) {
                    if (quotes.size() > 1)
                        AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.swipe_toast), Toast.LENGTH_LONG);
                }
            }
            if (!AdManager.interstitialReady) {
                AdManager.showInterstitialAds(DetailActivity.this, false);
            }

            // The progress dialog from readIntentExtras is dismissed 500 ms after setup rather
            // than immediately.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissDialog(progressDialog);
                }
            }, 500);
        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * When ads are enabled, a banner is placed in the container. An interstitial is preloaded only
     * for the normal list entry, not when opened from the notification (FROM set).
     */
    public void loadAds() {
        try {
            if (AdManager.adsEnabled) {
                adContainer = findViewById(R.id.adView_detail);
                adView = new AdView(DetailActivity.this);

                AdManager.showBannerAd(this, adContainer, adView);
                if (getIntent().getStringExtra("FROM") == null)
                    AdManager.loadInterstitialAd(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the favourite flag: "0" becomes "1", and any other value becomes "0". The repository
     * is written first, then the field, the current quote, and the matching topics entry found by
     * findQuoteById. A null favouriteStatus throws and ends in the error toast. The toast text
     * follows the new value.
     */
    public void toggleFavourite() {
        try {
            String setFav = "0";
            if (favouriteStatus.equals("0"))
                setFav = "1";
            storyDatabase.updateQuoteField(storyId, "FAVOURITE", setFav);
            favouriteStatus = setFav;
            if (quotes != null) {
                if (quotes.get(currentPosition) != null) {
                    quotes.get(currentPosition).setFavourite(favouriteStatus);
                    Quote actualQuoteObject = findQuoteById();
                    if (actualQuoteObject != null) {
                        if (ShowDetailListActivity.topics != null) {
                            int quotesListPos = actualQuoteObject.position;
                            AppUtils.logDebug("setQuoteFavourite: " + actualQuoteObject.getTitle() + "; actualId Pos: " + quotesListPos);
                            ShowDetailListActivity.topics.get(quotesListPos).setFavourite(favouriteStatus);
                        }
                    }
                }
            }

            if (setFav.equals("1")) {
                AppUtils.showStyledToast(DetailActivity.this, getString(R.string.add_to_fav_toast), Toast.LENGTH_SHORT);
            } else {
                AppUtils.showStyledToast(DetailActivity.this, getString(R.string.remove_to_fav_toast), Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Called when the read timer finishes. It writes READ=1 to the repository only if the quote is
     * not already "1", then marks the matching topics entry so the list shows it read. With an
     * empty quotes list, it falls back to writing by the storyId from the extras.
     */
    public void markRead() {
        try {
            Quote quote = null;
            Quote actualQuoteObject = null;
            AppUtils.logDebug("setRead++++++");
            if (quotes != null) {
                if (quotes.size() > 0) {
                    // The lookup runs before the field is refreshed from the quote, so it searches
                    // with the storyId already held. onPageSelected and refreshCurrentQuote keep
                    // that equal to the current page.
                    actualQuoteObject = findQuoteById();
                    quote = quotes.get(currentPosition);
                }
            }

            if (quote != null) {
                readStatus = quote.getRead();
                storyId = String.valueOf(quote.id);
                favouriteStatus = quote.favourite;
                if (!readStatus.equals("1")) {
                    storyDatabase.updateQuoteField(storyId, "READ", "1");
                }
                if (ShowDetailListActivity.topics != null && actualQuoteObject != null) {
                    int quotesListPos = actualQuoteObject.position;
                    AppUtils.logDebug("setRead title: " + actualQuoteObject.getTitle() + "; actualId Pos" + quotesListPos);
                    ShowDetailListActivity.topics.get(quotesListPos).setRead("1");
                }
            } else {
                storyDatabase.updateQuoteField(storyId, "READ", "1");
            }

        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }
    }

    public void startReadTimer() {
        try {
            AppUtils.logDebug("startCountDownForReadStatus+++++++");
            // The interval equals the total duration, so effectively only onFinish matters; it
            // fires once after readDelay ms.
            readTimer = new CountDownTimer(readDelay, readDelay) {
                public void onTick(long millisUntilFinished) {
                    // not used
                }

                public void onFinish() {
                    markRead();
                }
            }.start();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Stops current speech, strips markup from the current page, and queues the chunks with
     * QUEUE_ADD so they play in order. Above API 21 the chunk limit is the engine's reported
     * maximum, and the four-argument speak is used. Otherwise chunks are capped at 3000 characters
     * and the older three-argument speak is used. A failed language setup shows the not-supported
     * toast instead.
     */
    public void speakStory() {
        try {
            stopSpeaking();
            AppUtils.logDebug("startTextToSpeech++++");
            if (ttsStatus != TextToSpeech.LANG_NOT_SUPPORTED &&
                    ttsStatus != TextToSpeech.LANG_MISSING_DATA) {
                String storyDes = null;
                if (quotes != null) {
                    storyDes = Html.fromHtml(quotes.get(currentPosition).getDescription()).toString();
                }
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }
                if (storyDes != null) {
                    int maxInputLength = TextToSpeech.getMaxSpeechInputLength();
                    if (Build.VERSION.SDK_INT > 21) {
                        String[] parts = splitForSpeech(storyDes, maxInputLength);
                        if (parts.length != 0) {
                            for (int i = 0; i < parts.length; i++) {
                                tts.speak(parts[i], TextToSpeech.QUEUE_ADD, null, null);
                            }
                        } else {
                            AppUtils.showStyledToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
                        }
                    } else {
                        int supportedLength = 3000;
                        String[] parts = splitForSpeech(storyDes, supportedLength);
                        if (parts != null) {
                            for (int i = 0; i < parts.length; i++) {
                                tts.speak(parts[i], TextToSpeech.QUEUE_ADD, null);
                            }
                        } else {
                            AppUtils.showStyledToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    AppUtils.showStyledToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
                }
            } else {
                AppUtils.showStyledToast(DetailActivity.this, getString(R.string.text_to_speech_not_supported), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            AppUtils.showStyledToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            AppUtils.logException(e);
        }
    }

    /**
     * Safe to call before the engine exists; it only stops when speech is in progress.
     */
    public void stopSpeaking() {
        AppUtils.logDebug("stopTextToSpeech++++");
        if (tts != null) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
        }
    }

    /**
     * With ads disabled the activity finishes at once. Otherwise it is not finished here, and the
     * interstitial call receives true, unlike every other call in this class. Any exception falls
     * back to finish().
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrateIfEnabled(DetailActivity.this);
            if (!AdManager.adsEnabled) {
                finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(DetailActivity.this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    /**
     * Order matters: extras and quotes must exist before setupViews builds the pager, and the ad
     * container is looked up only after the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_detail);
        readIntentExtras();
        setupViews();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancelling the timer keeps markRead from firing after the screen is gone, and it must happen
     * before the repository is closed and cleared. The engine is stopped and shut down to release
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }

        if (storyDatabase != null) {
            storyDatabase.closeDatabase();
            storyDatabase = null;
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Every menu tap vibrates first (when enabled). Copy, favourite and share are handled here;
     * anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AppUtils.vibrateIfEnabled(DetailActivity.this);
        int menuId = item.getItemId();
        switch (menuId) {

            case R.id.action_copy:
                copyStory();
                return true;

            case R.id.action_favourite:
                toggleFavourite();
                return true;

            case R.id.action_share:
                shareStory();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Speech is stopped when the screen leaves the foreground. onResume does not restart it, but
     * the ttsEnabled toggle keeps its value.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        if (animation != null) {
            if (animation.isRunning())
                animation.stop();
        }
        if (tts != null) {
            if (tts.isSpeaking())
                tts.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
        if (animation != null) {
            if (!animation.isRunning())
                animation.start();
        }
    }

    /**
     * Builds one inflated page per quote. The ViewPager may create neighbouring pages before they
     * are shown, which is why the title and description fields cannot be trusted as the visible
     * page.
     */
    class StoryPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        /**
         * Holds only the TextView of the most recently instantiated page.
         */
        TextView storyTextView = null;
        private LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public StoryPagerAdapter() {
        }

        @Override
        public int getCount() {
            // A null list still yields one page, built from the title and description fields.
            if (quotes != null) {
                return quotes.size();
            } else {
                return 1;
            }
        }

        /**
         * Pages are matched to their objects by identity. The object instantiateItem returns is the inflated
         * root, which must be a RelativeLayout or this cast throws.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (RelativeLayout) object;
        }

        /**
         * Removes a page's view once the pager drops it from its kept range.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Inflates a page, sizes its text, and fills it from the quote at this position. The title
         * is prefixed as an h2 heading except for the listed categories. Read state comes from the
         * readStatus field, not the page's quote, and a null readStatus would throw here. Each
         * call also counts as a user click for AdManager.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = inflater.inflate(R.layout.view_pager_layout,
                    collection, false);
            storyTextView = view.findViewById(R.id.storyContent);
            storyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            if (quotes != null) {
                if (quotes.get(position) != null) {
                    Quote quoteObj = quotes.get(position);
                    title = quoteObj.getTitle();
                    description = quoteObj.getDescription();
                    AppUtils.logDebug("instantiateItem : " + categoryId);
                }
            }

            if (title != null) {
                // categories 51 and 97 are shown without a title heading
                if (categoryId != 51 && categoryId != 97) {
                    description = "<h2><b>" + title + "</b></h2><br>" + description;
                    AppUtils.logDebug("instantiateItem : AAAAAaa");
                }
            }
            if (description != null) {
                storyTextView.setText(Html.fromHtml(description));
            }

            if (readStatus.equals("1")) {
                isRead = true;
            }

            ((ViewPager) collection).addView(view);

            AdManager.incrementUserClicks();

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // always recreate pages when the data set changes
            return POSITION_NONE;
        }
    }

}
