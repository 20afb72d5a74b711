/*
 * Robolectric tests for the paged story reader opened from a topic list row. openRow uses
 * ShowDetailListActivityTest to open the first home category, taps a row and replays the started
 * intent into DetailActivity. pageText returns the text of the page actually on screen.
 * Choreographer frames are paused before each test. The tests cover swiping and the copy,
 * favourite and share menu items, read-aloud with chunking, the read timer, the page order after a
 * tap, and the fallback to the intent's own story extras. Results are checked both in the
 * database, read back through stored, and in the static ShowDetailListActivity.topics.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.galnonia.secretsofsuccess.activities.ShowDetailListActivityTest.openFirstCategory;
import static com.galnonia.secretsofsuccess.activities.ShowDetailListActivityTest.rowView;
import static com.galnonia.secretsofsuccess.activities.ShowDetailListActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Before
    public void paceFrames() {
        // Runs before each test, so frame callbacks wait for the looper clock instead of running
        // freely.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the list of the first home category and taps its row at position. */
    static DetailActivity openRow(int position) throws Exception {
        // The first home category here is Habits, as the title check at 558 shows.
        ShowDetailListActivity list = openFirstCategory();
        rowView(list, position, 0).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        AppLauncher.settle();
        return detail;
    }

    static String pageText(DetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // ViewPager child order need not match page order. The page on screen is the child whose
        // left edge equals the pager's scrollX. If none lines up, the method returns null.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return ((TextView) pager.getChildAt(i).findViewById(R.id.storyContent)).getText().toString();
        return null;
    }

    @Test
    public void pagesSwipeAndTheMenuCopiesTogglesFavouriteAndShares() throws Exception {
        DetailActivity detail = openRow(0);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals("Habits", detail.getSupportActionBar().getTitle());
        assertTrue(pageText(detail).startsWith("Start small"));

        // Passing false jumps to page 1 without animation, so the page is in place once settled.
        pager.setCurrentItem(1, false);
        AppLauncher.settle();
        assertTrue(pageText(detail).startsWith("Tie it to a cue"));

        shadowOf(detail).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, a colon, a blank line, then the body.
        assertEquals("Tie it to a cue:\n\nAttach the new habit to something you already do: after the morning coffee, read one page.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_favourite);
        AppLauncher.settle();
        // The favourite changes both the stored row 302 and index 1 of the static topics list,
        // which is the second page.
        assertEquals("1", stored("3").get(302).getFavourite());
        assertEquals("1", ShowDetailListActivity.topics.get(1).getFavourite());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Share starts a chooser wrapping the ACTION_SEND intent. Its text uses the same
        // title-then-body layout as copy.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tie it to a cue:\n\nAttach"));
    }

    @Test
    public void speakerReadsThePageAloudAndTheReadTimerMarksItRead() throws Exception {
        DetailActivity detail = openRow(0);

        detail.findViewById(R.id.ttspeechImageId).performClick();
        // The spoken text starts with the body "Pick one habit" rather than the page's title
        // "Start small". A second click turns ttsEnabled off.
        assertTrue(shadowOf(detail.tts).getLastSpokenText().startsWith("Pick one habit"));
        assertTrue(detail.ttsEnabled);
        detail.findViewById(R.id.ttspeechImageId).performClick();
        assertEquals(false, detail.ttsEnabled);

        // a story longer than the engine's limit is spoken whole, in chunks under it
        StringBuilder story = new StringBuilder("Begin");
        // "Begin" plus 10 six-character, 90 seven-character and 900 eight-character pieces makes
        // 7895 characters. That exceeds the engine's 4000-character limit, so at least two chunks
        // are needed.
        for (int i = 0; i < 1000; i++) story.append(" word").append(i);
        // The story is edited in place on detail.quotes, and the next click speaks this new text.
        detail.quotes.get(0).setDescription(story.toString());
        detail.findViewById(R.id.ttspeechImageId).performClick();
        List<String> spoken = shadowOf(detail.tts).getSpokenTextList();
        // Entry 0 is the earlier "Pick one habit" utterance, so it is dropped. The remaining
        // chunks, joined and trimmed, must equal the story exactly, so no text is lost or repeated
        // at chunk boundaries.
        spoken = spoken.subList(1, spoken.size());
        assertEquals(story.toString(), String.join("", spoken).trim());
        for (String chunk : spoken) assertTrue(chunk.length() < TextToSpeech.getMaxSpeechInputLength());
        detail.findViewById(R.id.ttspeechImageId).performClick();

        // Topic 301 stays unread until the looper clock moves 30 seconds. After that, and a
        // settle, it is read both in storage and at index 0 of the static topics list.
        assertEquals("0", stored("3").get(301).getRead());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        AppLauncher.settle();
        assertEquals("1", stored("3").get(301).getRead());
        assertEquals("1", ShowDetailListActivity.topics.get(0).getRead());
    }

    @Test
    public void pagesStartAtTheTappedRowAndWrapToTheRowsBeforeIt() throws Exception {
        DetailActivity detail = openRow(2);

        // Tapping row 2 starts the pages at 303 and appends the rows before it, 301 then 302.
        assertEquals(3, detail.quotes.size());
        assertEquals(303, detail.quotes.get(0).getId());
        assertEquals(301, detail.quotes.get(1).getId());
        assertEquals(302, detail.quotes.get(2).getId());
        assertTrue(pageText(detail).startsWith("Track the streak"));
    }

    @Test
    public void withOnlyTheStoryExtrasItShowsThatOneRow() throws Exception {
        // With topics null there is no list to page through, so the screen builds a single page
        // from the story extras alone.
        ShowDetailListActivity.topics = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("STORY_ID", "2902").putExtra("STORY_CAT_ID", "29")
                .putExtra("STORY_TITLE", "Keep going").putExtra("STORY_DESCRIPTION", "One more step.")
                .putExtra("STORY_READ", "0").putExtra("STORY_FAVOURITE", "0");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppLauncher.settle();

        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        // That page's text is the title, a line break, then the description.
        assertTrue(pageText(detail).startsWith("Keep going\n"));
        assertTrue(pageText(detail).endsWith("\nOne more step."));
        // With no category name in the intent, the action bar title is "Secrets of Success".
        assertEquals("Secrets of Success", detail.getSupportActionBar().getTitle());

        // After the favourite click and a 30-second idle, stored row 2902 has both FAVOURITE and
        // READ set to "1".
        shadowOf(detail).clickMenuItem(R.id.action_favourite);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        AppLauncher.settle();
        assertEquals("1", stored("29").get(2902).getFavourite());
        assertEquals("1", stored("29").get(2902).getRead());
    }
}
