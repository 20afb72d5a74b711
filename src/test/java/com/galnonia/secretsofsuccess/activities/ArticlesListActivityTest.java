/*
 * Robolectric tests for the paged article list, fed from a JSON resource named through the
 * firestore.documents system property. start resets the static MainActivity.articles and
 * lastArticleDocument, sets that property, builds the activity and idles the main looper. Every
 * later action is also followed by idle, so queued results arrive before the asserts. shownIds
 * reduces MainActivity.articles to a set of ids, ignoring order and duplicates, while rows counts
 * adapter items. The tests cover the tag chips, paging to the end, the offline and empty states,
 * and opening an article's source.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.Article;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesListActivityTest {

    private ArticlesListActivity start(String documents) throws Exception {
        // Both fields are static and outlive one activity, so they are cleared to make each test
        // load from nothing.
        MainActivity.articles = null;
        MainActivity.lastArticleDocument = null;
        // The leading slash resolves the resource from the test classpath root. Its file path is
        // placed in the system property before the activity is built.
        System.setProperty("firestore.documents", new File(getClass().getResource("/" + documents).toURI()).getPath());
        Context context = RuntimeEnvironment.getApplication();
        ArticlesListActivity activity = Robolectric.buildActivity(ArticlesListActivity.class,
                new Intent(context, ArticlesListActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the paused main looper's clock by two seconds, running every posted or delayed
        // task due within that window.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Collected into a set, so an article listed twice counts once. Compare with rows to see
     * duplicates: at 382 and 383, five ids make six rows.
     */
    private static Set<Integer> shownIds() {
        Set<Integer> ids = new HashSet<>();
        for (Article article : MainActivity.articles)
            ids.add(article.id);
        return ids;
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static int rows(ArticlesListActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.all_articles_recycler)).getAdapter().getItemCount();
    }

    private static void scrollToEnd(ArticlesListActivity activity) {
        ((RecyclerView) activity.findViewById(R.id.all_articles_recycler)).scrollBy(0, 100000);
        idle();
    }

    @Test
    public void listsTypeQueryWithTagChipsAndCheckingAChipQueriesItsTag() throws Exception {
        ArticlesListActivity activity = start("articles.json");

        ChipGroup chips = activity.findViewById(R.id.tagChipGroup);
        // There are four chips, and the first starts checked while the list uses the type query.
        assertEquals(4, chips.getChildCount());
        assertTrue(((Chip) chips.getChildAt(0)).isChecked());
        // The "type" query: the first page of type Quotes only (13 is a Stories document).
        assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), shownIds());
        // The first page holds ten rows, ids 1 through 10.
        assertEquals(10, rows(activity));

        Chip money = (Chip) chips.getChildAt(1);
        money.performClick();
        idle();
        // The "tags" query ignores the type; the article stored twice comes twice on a first page.
        assertEquals("Money", activity.selectedTag);
        assertEquals(ids(2, 6, 9, 10, 13), shownIds());
        // Five distinct ids fill six rows, because one article is stored twice and the tags query
        // keeps both copies on a first page.
        assertEquals(6, rows(activity));

        Chip leadership = (Chip) chips.getChildAt(2);
        leadership.performClick();
        idle();
        // Checking another chip replaces the previous filter, leaving only that tag's articles.
        assertEquals(ids(3, 7, 12), shownIds());

        // Clicking the checked chip again unchecks it, which sets selectedTag to "" and brings
        // back the type query's first page.
        leadership.performClick();
        idle();
        assertEquals("", activity.selectedTag);
        assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), shownIds());
    }

    @Test
    public void scrollingToTheEndAppendsOnlyNewArticlesUntilAPageComesBackEmpty() throws Exception {
        ArticlesListActivity activity = start("articles.json");

        // The next page holds a second copy of article 10 (skipped), then 11 and 12.
        scrollToEnd(activity);
        // Ten plus 11 and 12 gives 12 articles, with the second copy of 10 skipped. reachedMax
        // stays false because that page was not empty.
        assertEquals(12, MainActivity.articles.size());
        assertEquals(ids(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), shownIds());
        assertEquals(12, rows(activity));
        assertFalse(activity.reachedMax);

        // The next scroll returns an empty page, which sets reachedMax and leaves the 12 rows
        // unchanged.
        scrollToEnd(activity);
        assertTrue(activity.reachedMax);
        assertEquals(12, rows(activity));
    }

    @Test
    public void withoutNetworkShowsNoInternetAndRetryLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept to restore at 431. Setting it to null makes the device
        // appear offline when the activity starts.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ArticlesListActivity activity = start("articles.json");

        View emptyState = activity.findViewById(R.id.all_articles_empty_state);
        View retry = activity.findViewById(R.id.retryButton);
        assertEquals(View.VISIBLE, emptyState.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("No internet connection", ((TextView) activity.findViewById(R.id.message)).getText().toString());

        // Retry while still offline loads nothing and keeps the empty state showing.
        retry.performClick();
        idle();
        assertEquals(View.VISIBLE, emptyState.getVisibility());
        assertTrue(MainActivity.articles.isEmpty());

        // With the network restored, retry loads the first page: ten rows, and the empty state is
        // hidden.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        idle();
        assertEquals(View.GONE, emptyState.getVisibility());
        assertEquals(10, rows(activity));
    }

    @Test
    public void anEmptyResultWithNothingLoadedShowsNoArticlesWithoutRetry() throws Exception {
        // The resource yields no documents. With nothing loaded, the message is "No articles
        // found" and retry stays hidden, unlike the offline case.
        ArticlesListActivity activity = start("no_articles.json");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.all_articles_empty_state).getVisibility());
        assertEquals("No articles found", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.retryButton).getVisibility());
    }

    @Test
    public void tappingAnArticleOpensItsSource() throws Exception {
        ArticlesListActivity activity = start("articles.json");
        RecyclerView list = activity.findViewById(R.id.all_articles_recycler);
        Article first = MainActivity.articles.get(0);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleSourceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.sourceUrl, next.getStringExtra("SOURCE_URL"));
        assertEquals(first.title, next.getStringExtra("SOURCE_TITLE"));
        // The default is the opposite of the expected value, so a missing SHOW_SOURCE extra fails
        // this check instead of passing by default.
        assertEquals(first.showSource, next.getBooleanExtra("SHOW_SOURCE", !first.showSource));
    }
}
