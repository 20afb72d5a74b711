/*
 * Tests the article list opened with a category name and id: the loading dialog, the toolbar
 * title, the article cards, closing through navigation or back, and opening a card's story with
 * its extras. start() builds the screen with both extras and settles repeatedly until the screen's
 * adapter field is set.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuccessArticlesListActivityTest {

    private SuccessArticlesListActivity start(String categoryId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SuccessArticlesListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "Leadership")
                .putExtra("MAIN_CATEGORY_ID", categoryId);
        SuccessArticlesListActivity list = Robolectric.buildActivity(SuccessArticlesListActivity.class, intent).setup().get();
        // Settles up to 30 times, stopping once adapter is non-null; if it never is, the later row
        // lookups fail.
        for (int i = 0; i < 30 && list.adapter == null; i++) AppLauncher.settle();
        return list;
    }

    private static View row(SuccessArticlesListActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheCategoryAsArticleCardsUnderSuccessTipsAndNavigationOrBackCloses() throws Exception {
        SuccessArticlesListActivity list = start("28");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is still up once the rows are in and must hide after one more second
        // of main-looper time.
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The title is "Success Tips", not the "Leadership" name passed in.
        assertEquals("Success Tips", toolbar.getTitle().toString());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Category "28" has three cards, "Listen first" first and "Be clear" last.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Listen first", ((TextView) row(list, 0).findViewById(R.id.article_title)).getText().toString());
        assertEquals("Be clear", ((TextView) row(list, 2).findViewById(R.id.article_title)).getText().toString());

        // navigation ends up as the last ImageButton child of the toolbar; if there is none it
        // stays null and the click throws.
        View navigation = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) navigation = toolbar.getChildAt(i);
        navigation.performClick();
        assertTrue(list.isFinishing());

        // A fresh screen is needed because the first one is already finishing.
        SuccessArticlesListActivity again = start("28");
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void tappingAnArticleOpensItsStoryWithTheStoryExtras() throws Exception {
        SuccessArticlesListActivity list = start("28");
        row(list, 1).performClick();

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailSuccessArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The story id goes as an int extra here, while the read and favourite flags go as the
        // strings "0".
        assertEquals(2802, opened.getIntExtra("STORY_ID", 0));
        assertEquals("Give credit", opened.getStringExtra("STORY_TITLE"));
        assertEquals("Share the praise in public and take the blame in private. Trust grows from both.",
                opened.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("0", opened.getStringExtra("STORY_READ"));
        assertEquals("0", opened.getStringExtra("STORY_FAVOURITE"));
    }
}
