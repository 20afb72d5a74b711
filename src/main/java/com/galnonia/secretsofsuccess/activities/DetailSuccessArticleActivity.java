/*
 * Shows one success article passed through intent extras (id, title, HTML description and
 * favourite flag), with its image fetched from Firebase Storage at a path built from the id. The
 * options menu copies or shares the text, toggles the favourite flag through QuoteRepository keyed
 * by the id, or opens the system text-to-speech settings. A TextToSpeech engine is created in
 * onCreate and rebuilt on every resume, with isReady set from its init status; it is stopped on
 * pause and stopped and shut down on destroy. The repository's database and the banner ad are
 * released in onDestroy.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.DataManager;

public class DetailSuccessArticleActivity extends AppCompatActivity {
    public RelativeLayout rootLayout = null;
    public ProgressDialog progressDialog = null;
    /**
     * Repository used to write the favourite flag; its database is closed and the field nulled in
     * onDestroy.
     */
    public QuoteRepository favouriteHelper = null;
    public SharedPreferences preferences = null;
    public DetailSuccessArticleActivity activity = null;
    public AppCompatImageView headerImage;

    public AppCompatImageView storyImage;
    public TextView titleView;
    public TextView descriptionView;
    // TTS object
    public TextToSpeech textToSpeech;
    public FirebaseAnalytics analytics;

    public AdView adHelper;

    public boolean isReady = false;

    public String description = "";
    public String title = "";
    /**
     * Holds "0" or "1" from the intent and is overwritten after each successful toggle.
     */
    public String favouriteStatus;
    public FrameLayout adContainer;
    public int storyId;

    public final String className = getClass().getSimpleName();
    /**
     * Body text size in sp; onCreate replaces it with the preference value mapped by
     * AppUtils.getFontSize.
     */
    public float fontSize = 20;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        Drawable background = getResources().getDrawable(R.drawable.vb_post_header_shadow_up);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; both
        // go in before setContentView.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
        setContentView(R.layout.ac_detail_success_article);

        activity = this;

        try {
            rootLayout = findViewById(R.id.rootLayout);
            progressDialog = AppUtils.showProgressDialog(this);

            try {
                adContainer = findViewById(R.id.adContainer);
                if (AdManager.adsEnabled) {
                    adHelper = new AdView(this);
                    adContainer.post(() -> AdManager.showBannerAd(this, adContainer, adHelper));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            final Intent intent = getIntent();
            // When the extra is absent a fixed fallback id is used.
            storyId = intent.getIntExtra("STORY_ID", 636);
            description = intent.getStringExtra("STORY_DESCRIPTION");
            title = intent.getStringExtra("STORY_TITLE");
            favouriteStatus = intent.getStringExtra("STORY_FAVOURITE");

            favouriteHelper = new QuoteRepository(this);
            // Called only for its effect; the returned manager is not kept by this activity.
            DataManager.getInstance(getApplicationContext());
            analytics = FirebaseAnalytics.getInstance(this);

            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing preference reads as 0, which getFontSize maps to a size.
            int sp = preferences.getInt(getString(R.string.key_tts_speech_fontsize), 0);
            fontSize = AppUtils.getFontSize(sp);


        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            headerImage = findViewById(R.id.headerImage);
            titleView = findViewById(R.id.title);
            descriptionView = findViewById(R.id.description);
            storyImage = findViewById(R.id.storyImage);

            // fromHtml drops the markup and toString drops the spans, so description holds the
            // plain text that copy and share send later.
            description = Html.fromHtml(description).toString();

            titleView.setText(title);
            descriptionView.setText(description);

            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/limerock.ttf");
            titleView.setTypeface(customFont);
            descriptionView.setTypeface(customFont);

            // The title is 4 sp larger than the body, so a body size of 20 gives a 24 sp title.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 4);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            String imagePath = AppUtils.getStoryImagePath(storyId);
            StorageReference imageReference = FirebaseStorage.getInstance().getReference().child(imagePath);

            // DiskCacheStrategy.ALL keeps both the fetched data and the decoded image on disk, so
            // reopening the article reuses them.
            Glide.with(this)
                    .load(imageReference)
                    .placeholder(R.drawable.vi_default_post_image)
                    .error(R.drawable.vi_default_post_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(storyImage);

            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // initialize the TTS Engine
            try {
                // The listener runs later, once the engine has bound; isReady becomes true only on
                // SUCCESS.
                textToSpeech = new TextToSpeech(this, status -> isReady = status == TextToSpeech.SUCCESS);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            new Handler().postDelayed(() -> AppUtils.dismissDialog(progressDialog), AppUtils.delayMillis);

            // setSupportActionBar above makes the action bar non-null here; a blank title leaves
            // only the toolbar's navigation icon.
            getSupportActionBar().setTitle("");

            // An interstitial may show as soon as the article opens, with false passed where
            // onBackPressed passes true.
            AdManager.showInterstitialAds(this, false);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            if (!AdManager.adsEnabled) finish();
            else {
                // Here the back press counts as a user click before the interstitial is requested.
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_story, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.vibrateIfEnabled(this);

        int action = item.getItemId();

        AppUtils.vibrateIfEnabled(this);

        if (action == R.id.copy) {
            try {
                AppUtils.vibrateIfEnabled(this);

                AdManager.incrementUserClicks();

                // Copy and share send the same text: the title, a colon, a blank line, then the
                // plain description.
                String totalContent = title + ":\n\n" + description;
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", totalContent);
                clipboardManager.setPrimaryClip(clipData);

                AppUtils.showSnackbar(rootLayout, adContainer, getString(R.string.str_success_story_copied), Snackbar.LENGTH_SHORT);

                AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_SUCCESS", "COPY_CONTENT");
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else if (action == R.id.share) {
            try {
                AppUtils.showSnackbar(rootLayout, adContainer, getString(R.string.str_opening_with), Snackbar.LENGTH_SHORT);

                String totalContent = title + ":\n\n" + description;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        totalContent);
                startActivity(Intent.createChooser(shareIntent, getResources()
                        .getString(R.string.str_share_content)));

                AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_SUCCESS", "SHARE_CONTENT");
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else if (action == R.id.favourite) {
            try {
                String status = "0";

                // Any value other than "0" is treated as favourite, so the toggle sets "0"; a
                // missing extra leaves favouriteStatus null, equals throws, and the catch only
                // logs, with no snackbar.
                if (favouriteStatus.equals("0"))
                    status = "1";

                favouriteHelper.updateQuoteField(String.valueOf(storyId), "FAVOURITE", status);
                // The local flag changes only after updateQuoteField has queued the write, so a
                // failure to queue it leaves the flag as it was.
                favouriteStatus = status;

                String msg = status.equals("1") ? getString(R.string.str_marked_as_fav) : getString(R.string.str_marked_as_unfav);
                AppUtils.showSnackbar(rootLayout, adContainer, msg, Snackbar.LENGTH_SHORT);

                // The same event name is logged for marking and unmarking.
                AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_SUCCESS", "MARK_FAV");
            } catch (Exception e) {
                AppUtils.dismissDialog(progressDialog);
                AppUtils.logException(e);
            }
        } else if (action == R.id.settings) {
            // Opens the system text-to-speech settings screen by its action string, in a new task.
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("com.android.settings.TTS_SETTINGS");
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);

            AppUtils.logAnalyticsEvent(analytics, className, "EVENT", "DETAIL_SUCCESS", "TTS_SETTINGS");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (adHelper != null)
            adHelper.pause();

        // Stop the TTS engine if it is speaking
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adHelper != null)
            adHelper.resume();

        // On the first resume this shuts down the engine onCreate just made and builds another, so
        // isReady reflects whichever engine reports last.
        try {
            // The engine made in onCreate or at an earlier resume is released before the new one.
            if (textToSpeech != null)
                textToSpeech.shutdown();
            textToSpeech = new TextToSpeech(this, status -> isReady = status == TextToSpeech.SUCCESS);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (adHelper != null)
            adHelper.destroy();

        // Removing the views detaches the destroyed banner from the container.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (favouriteHelper != null) {
            favouriteHelper.closeDatabase();
            favouriteHelper = null;
        }

        // Stop the TTS engine if it is speaking
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }

        // Shut down the TTS engine
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }
}
