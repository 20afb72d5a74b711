/*
 * Runs DetailSuccessArticleActivity under Robolectric with native graphics, so loaded bitmaps have
 * real pixels to read. start opens the story from intent extras, with STORY_ID added only when
 * given, and settles pending work. Tests then check the font size taken from preferences, the
 * image stored for the id, and the header tap that closes the screen. They also check the menu's
 * copy, share, favourite and speech-settings actions, with favourites read back from
 * QuoteRepository. The last test drives pause, resume and destroy through the controller to check
 * how TextToSpeech engines are created and shut down.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailSuccessArticleActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passing null leaves STORY_ID out, so the activity uses its default id.
     */
    private ActivityController<DetailSuccessArticleActivity> start(Integer storyId) throws Exception {
        Intent intent = new Intent(context, DetailSuccessArticleActivity.class)
                .putExtra("STORY_TITLE", "Start small")
                .putExtra("STORY_DESCRIPTION", "Pick <b>one</b> habit.")
                .putExtra("STORY_READ", "0")
                .putExtra("STORY_FAVOURITE", "0");
        if (storyId != null) intent.putExtra("STORY_ID", storyId);
        ActivityController<DetailSuccessArticleActivity> controller =
                Robolectric.buildActivity(DetailSuccessArticleActivity.class, intent).setup();
        // Four settles give the story's background loading, such as the image, time to deliver to
        // the main thread.
        for (int i = 0; i < 4; i++) AppLauncher.settle();
        return controller;
    }

    private String snackbar(DetailSuccessArticleActivity story) {
        // Idles a second so the snackbar's queued work runs. If no snackbar is shown, the text
        // view is null and getText throws.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((TextView) story.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private String storedFavourite(int id) throws Exception {
        ArrayList<String> found = new ArrayList<>();
        // The category is the id divided by 100, so 301 is looked up in category "3".
        new QuoteRepository(context).getQuotesByCategory(String.valueOf(id / 100), new MainThreadDispatcher<ArrayList<Quote>>() {
            @Override
            protected void onResult(ArrayList<Quote> quotes) {
                for (Quote quote : quotes) if (quote.id == id) found.add(quote.getFavourite());
            }
        });
        // Waits up to 30 settles for the callback; get(0) throws if the story was never found.
        for (int i = 0; i < 30 && found.isEmpty(); i++) AppLauncher.settle();
        return found.get(0);
    }

    @Test
    public void showsTheStoryAtTheSettingsSizeWithTheImageStoredForItsId() throws Exception {
        // commit writes synchronously, so the activity reads 23 when it opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.key_font_size), 23).commit();
        DetailSuccessArticleActivity story = start(301).get();

        TextView title = story.findViewById(R.id.title);
        TextView description = story.findViewById(R.id.description);
        assertEquals("Start small", title.getText().toString());
        // The HTML markup in the description is rendered, leaving plain text.
        assertEquals("Pick one habit.", description.getText().toString());
        float scaled = story.getResources().getDisplayMetrics().scaledDensity;
        // Dividing by scaledDensity gives sp: a stored 23 yields a 35 sp description and a 39 sp
        // title.
        assertEquals(35f, description.getTextSize() / scaled, 0.01f);
        assertEquals(39f, title.getTextSize() / scaled, 0.01f);

        ImageView storyImage = story.findViewById(R.id.storyImage);
        // The image arrives asynchronously, so this settles up to 30 times until it becomes a
        // bitmap.
        for (int i = 0; i < 30 && !(storyImage.getDrawable() instanceof BitmapDrawable); i++) AppLauncher.settle();
        Drawable image = storyImage.getDrawable();
        assertTrue(image instanceof BitmapDrawable);
        // Reading a pixel confirms a real decoded bitmap is shown rather than a placeholder.
        assertEquals(0xFF26A69A, ((BitmapDrawable) image).getBitmap().getPixel(5, 5));

        story.findViewById(R.id.headerImage).performClick();
        assertTrue(story.isFinishing());

        // No image is stored for the default id, so the placeholder stays.
        DetailSuccessArticleActivity other = start(null).get();
        assertFalse(((ImageView) other.findViewById(R.id.storyImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void menuCopiesSharesFlipsTheStoredFavouriteAndOpensSpeechSettings() throws Exception {
        // The controller is kept so the end of the test can drive pause, resume and destroy.
        ActivityController<DetailSuccessArticleActivity> controller = start(301);
        DetailSuccessArticleActivity story = controller.get();

        shadowOf(story).clickMenuItem(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, a colon, a blank line, then the description without
        // markup.
        assertEquals("Start small:\n\nPick one habit.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Story copied", snackbar(story));

        shadowOf(story).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Start small:\n\nPick one habit.", share.getStringExtra(Intent.EXTRA_TEXT));

        // Each click flips the stored flag, read back from the repository: "1" after the first
        // click, "0" after the second.
        shadowOf(story).clickMenuItem(R.id.favourite);
        assertEquals("1", storedFavourite(301));
        assertEquals("Marked as favourite", snackbar(story));
        shadowOf(story).clickMenuItem(R.id.favourite);
        assertEquals("0", storedFavourite(301));
        assertEquals("Removed from favourites", snackbar(story));

        shadowOf(story).clickMenuItem(R.id.settings);
        // The settings item opens the system text-to-speech settings.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(story).getNextStartedActivity().getAction());

        // each resume makes a new engine and releases the one before it
        TextToSpeech earlier = story.textToSpeech;
        controller.pause().resume();
        assertTrue(shadowOf(earlier).isShutdown());
        // Destroy shuts down the engine created by the last resume.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(story.textToSpeech).isShutdown());
    }
}
