/*
 * Tests DetailTopicActivity, a paged story reader, under Robolectric. tapTopic opens the Habits
 * list through AllTopicsListActivityTest and returns the intent a row tap would start; start
 * launches the reader with it and settles. The list fills the static AllTopicsListActivity.topics,
 * which the reader builds its pages from and writes read and favourite flags back into. Setting
 * that field to null makes the reader show only the one story in the extras. Tests cover story
 * order, the read timer and its duration, theme, font and size settings kept across reopening,
 * chunked speech and the menu actions, with stored state checked through
 * ShowDetailListActivityTest.stored.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.galnonia.secretsofsuccess.activities.AllTopicsListActivityTest.openList;
import static com.galnonia.secretsofsuccess.activities.ShowDetailListActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTopicActivityTest {

    /** The reader as a tap on the Habits topic at position opens it. */
    static Intent tapTopic(int position) throws Exception {
        // Opens the Habits list, category "3"; opening it also fills AllTopicsListActivity.topics,
        // which the reader uses.
        AllTopicsListActivity list = openList("Habits", "3");
        RecyclerView rows = list.findViewById(R.id.all_topics_recycler);
        // The tap's intent is taken from the shadow rather than launched, so each test starts the
        // reader itself.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    static DetailTopicActivity start(Intent intent) throws Exception {
        DetailTopicActivity reader = Robolectric.buildActivity(DetailTopicActivity.class, intent).setup().get();
        AppLauncher.settle();
        return reader;
    }

    /** The text of the page on screen. */
    static String pageText(DetailTopicActivity reader) {
        ViewPager pager = reader.findViewById(R.id.reader_pager);
        // The page in view is the child whose left edge equals the pager's scroll offset; null if
        // none matches.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return ((TextView) pager.getChildAt(i).findViewById(R.id.reader_text)).getText().toString();
        return null;
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void readerStartsAtTheTappedTopicAndWrapsTheOnesBeforeItToTheEnd() throws Exception {
        DetailTopicActivity reader = start(tapTopic(1));
        List<Integer> ids = new ArrayList<>();
        for (Object story : reader.storyList) ids.add(((Quote) story).getId());
        // Tapping position 1 starts at 302, and 301, which came before it, wraps to the end.
        assertEquals(List.of(302, 303, 301), ids);
        assertEquals("302", reader.storyId);
        assertTrue(pageText(reader).startsWith("Tie it to a cue"));

        // without the list, the one topic of the extras
        AllTopicsListActivity.topics = null;
        DetailTopicActivity single = start(new Intent(RuntimeEnvironment.getApplication(), DetailTopicActivity.class)
                .putExtra("STORY_ID", "2901").putExtra("STORY_TITLE", "Begin anyway").putExtra("STORY_DESCRIPTION", "Start.")
                .putExtra("STORY_READ", "1").putExtra("STORY_FAVOURITE", "0"));
        // Without the list there is one page, showing the title, a blank line, then the
        // description.
        assertEquals(1, single.storyList.size());
        assertEquals("Begin anyway\n\nStart.", pageText(single).trim());
    }

    @Test
    public void aSwipeMakesTheNextStoryCurrentAndItsTimerMarksItRead() throws Exception {
        DetailTopicActivity reader = start(tapTopic(1));
        ((ViewPager) reader.findViewById(R.id.reader_pager)).setCurrentItem(1, false);
        AppLauncher.settle();
        assertEquals(1, reader.index);
        assertEquals("303", reader.storyId);
        assertTrue(pageText(reader).startsWith("Track the streak"));
        // 17 words: no whole minute, a second per five words
        assertEquals(3000, reader.readDurationMillis);

        // Running the 3000 ms timer marks 303 read, both in storage and in the shared topics list.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppLauncher.settle();
        assertEquals("1", stored("3").get(303).getRead());
        // Index 2 of the list in its stored order 301, 302, 303 is story 303.
        assertEquals("1", ((Quote) AllTopicsListActivity.topics.get(2)).getRead());
        // the first story's timer stopped with the swipe
        assertEquals("0", stored("3").get(302).getRead());
    }

    @Test
    public void readTimeIsWholeMinutesAtThreeHundredWordsPlusASecondPerFiveWords() throws Exception {
        DetailTopicActivity reader = start(tapTopic(0));
        Quote story = (Quote) reader.storyList.get(0);
        // 612 words: 612 / 300 gives 2 whole minutes, and the remaining 12 words at one second per
        // five give 2 seconds, so 122000 ms.
        story.setDescription("word ".repeat(612));
        reader.setupReadTimer();
        assertEquals((2 * 60 + 2) * 1000, reader.readDurationMillis);

        story.setRead("1");
        reader.setupReadTimer();
        // A story already read gets no timer.
        assertNull(reader.timer);
    }

    @Test
    public void themeFontAndSizeApplyAtOnceAndAreRestoredOnReopening() throws Exception {
        Intent open = tapTopic(0);
        // The controller is kept so the reader can be destroyed before reopening.
        ActivityController<DetailTopicActivity> controller = Robolectric.buildActivity(DetailTopicActivity.class, open).setup();
        DetailTopicActivity reader = controller.get();
        AppLauncher.settle();
        // toggle_mode shows the settings panel in reader_view.
        reader.findViewById(R.id.toggle_mode).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_view).getVisibility());

        RecyclerView themes = reader.findViewById(R.id.theme_recycler);
        // Scrolling first makes sure the holder for position 7 exists before it is tapped.
        themes.scrollToPosition(7);
        AppLauncher.settle();
        themes.findViewHolderForAdapterPosition(7).itemView.performClick();
        AppLauncher.settle();
        // Theme 7 pairs the eighth text colour with the first theme's text colour as background.
        assertEquals(color(R.color.col_theme_eight_text), reader.readerPagerAdapter.textView.getCurrentTextColor());
        assertEquals(color(R.color.col_theme_one_text), ((ColorDrawable) reader.readerPagerAdapter.readerBg.getBackground()).getColor());

        ((RecyclerView) reader.findViewById(R.id.font_recycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        AppLauncher.settle();
        assertEquals(1, reader.readerFont);

        // the size stays within 15 to 35 sp
        for (int i = 0; i < 25; i++) reader.findViewById(R.id.icon_large_font).performClick();
        assertEquals(35, reader.fontSize);
        assertEquals("35", ((TextView) reader.findViewById(R.id.font_size_label)).getText().toString());
        for (int i = 0; i < 25; i++) reader.findViewById(R.id.icon_small_font).performClick();
        assertEquals(15, reader.fontSize);
        // One step up from 15 leaves 16, so the reopen check proves the last size was stored.
        reader.findViewById(R.id.icon_large_font).performClick();

        reader.findViewById(R.id.toggle_mode).performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.reader_view).getVisibility());
        controller.pause().stop().destroy();

        // Reopening with the same intent restores the theme, font and size set before destroy.
        DetailTopicActivity again = start(open);
        assertEquals(7, again.readerTheme);
        assertEquals(1, again.readerFont);
        assertEquals(16, again.fontSize);
        assertEquals(color(R.color.col_theme_eight_text), again.readerPagerAdapter.textView.getCurrentTextColor());
        assertEquals(16f * again.getResources().getDisplayMetrics().scaledDensity,
                again.readerPagerAdapter.textView.getTextSize(), 0.01f);
    }

    @Test
    public void themePositionsPickTheirColourPairsAndOthersKeepTheLastOne() throws Exception {
        DetailTopicActivity reader = start(tapTopic(0));
        // Positions 1 to 3 reuse the first theme's text colour, and position 7 uses it as its
        // background.
        int[][] pairs = {{R.color.col_theme_one_bg, R.color.col_theme_one_text}, {R.color.col_theme_two_bg, R.color.col_theme_one_text},
                {R.color.col_theme_three_bg, R.color.col_theme_one_text}, {R.color.col_theme_four_bg, R.color.col_theme_one_text},
                {R.color.col_theme_five_bg, R.color.col_theme_five_text}, {R.color.col_theme_six_bg, R.color.col_theme_six_text},
                {R.color.col_theme_seven_bg, R.color.col_theme_seven_text}, {R.color.col_theme_one_text, R.color.col_theme_eight_text}};
        for (int position = 0; position < 8; position++) {
            reader.applyThemeColors(position, false);
            assertEquals(pairs[position][0], reader.backgroundColor);
            assertEquals(pairs[position][1], reader.textColor);
        }
        // Position 8 has no pair, so the text colour stays the one set for position 7.
        reader.applyThemeColors(8, false);
        assertEquals(R.color.col_theme_eight_text, reader.textColor);
    }

    @Test
    public void speechSpeaksInPiecesUnderTheLimitAndStops() throws Exception {
        // Clearing the list makes the reader use only the extras' story.
        AllTopicsListActivity.topics = null;
        String text = "a".repeat(9000);
        DetailTopicActivity reader = start(new Intent(RuntimeEnvironment.getApplication(), DetailTopicActivity.class)
                .putExtra("STORY_ID", "2901").putExtra("STORY_TITLE", "Long").putExtra("STORY_DESCRIPTION", text)
                .putExtra("STORY_READ", "1").putExtra("STORY_FAVOURITE", "0"));

        reader.findViewById(R.id.btn_tts).performClick();
        List<String> pieces = shadowOf(reader.textToSpeech).getSpokenTextList();
        // 9000 characters are spoken as three pieces, each under the engine's limit. Joined, they
        // equal the title, "..... " and the whole text, so nothing is dropped or repeated.
        assertEquals(3, pieces.size());
        for (String piece : pieces) assertTrue(piece.length() < TextToSpeech.getMaxSpeechInputLength());
        assertEquals("Long..... " + text, String.join("", pieces));
        assertTrue(reader.ttsEnabled);

        // A second tap stops speech.
        reader.findViewById(R.id.btn_tts).performClick();
        assertFalse(reader.ttsEnabled);
    }

    @Test
    public void menuCopiesSharesTogglesTheFavouriteAndOpensSpeechSettings() throws Exception {
        DetailTopicActivity reader = start(tapTopic(1));

        shadowOf(reader).clickMenuItem(R.id.action_copy_article);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Tie it to a cue:\n\nAttach the new habit to something you already do: after the morning coffee, read one page.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(reader).clickMenuItem(R.id.action_share_article);
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tie it to a cue:\n\nAttach"));

        // The favourite flips in storage and in the shared topics list, where index 1 is story
        // 302.
        shadowOf(reader).clickMenuItem(R.id.action_favourite);
        AppLauncher.settle();
        assertEquals("1", stored("3").get(302).getFavourite());
        assertEquals("1", ((Quote) AllTopicsListActivity.topics.get(1)).getFavourite());
        shadowOf(reader).clickMenuItem(R.id.action_favourite);
        AppLauncher.settle();
        // A second click clears the stored favourite.
        assertEquals("0", stored("3").get(302).getFavourite());

        shadowOf(reader).clickMenuItem(R.id.action_speaker);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(reader).getNextStartedActivity().getAction());
    }
}
