/*
 * Drives DetailQuoteImageActivity under Robolectric over three quote images placed in
 * MainActivity.imageQuotes. It checks paging with wrap-around, which image copy each page loads,
 * favourites, saving and sharing, reloading, the popup menu and the back button. Glide is rebuilt
 * before each test with a global listener that records each finished load in loads. Tests then
 * wait on Glide's background work by polling that list through await while the main looper is
 * idled. Each test opens the screen through open, which sets screen, and the helpers below read
 * views of that activity.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.models.QuoteImage;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.galnonia.secretsofsuccess.support.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailQuoteImageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** Every image URL the pages finished loading, "ok " or "failed " before it. */
    private final List<String> loads = new ArrayList<>();
    /**
     * The activity opened last by open; the helpers below read its views, so open must run before
     * them.
     */
    private DetailQuoteImageActivity screen;

    @Before
    public void setUp() throws Exception {
        AppLauncher.forgetFileProviderRoots();
        // Glide is a process-wide singleton, so it is torn down and rebuilt per test; otherwise
        // its listener would still write into an earlier test's loads list.
        Glide.tearDown();
        Glide.init(context, new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                loads.add("failed " + model);
                // Returning false lets Glide go on with its usual handling, so the error drawable
                // is still set on the failing page.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource source, boolean first) {
                loads.add("ok " + model);
                // False here too, so the image still reaches the page's view after being recorded.
                return false;
            }
        }));
        // Three quotes give a middle page and two ends for the wrap checks; the list is mutable
        // because a test replaces it.
        MainActivity.imageQuotes = new ArrayList<>(Arrays.asList(
                new QuoteImage("quote_1.png"), new QuoteImage("quote_2.png"), new QuoteImage("quote_3.png")));
        // An empty stored list makes every page start with the unfavourite icon.
        DataManager.getInstance(context).saveFavourites(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // The HD flag is static and would otherwise carry over into later tests.
        AdManager.hdImagesEnabled = false;
        Glide.tearDown();
    }

    private void open(int position) throws Exception {
        // STORY_POS picks the page the pager opens on.
        Intent intent = new Intent(context, DetailQuoteImageActivity.class).putExtra("STORY_POS", position);
        screen = Robolectric.buildActivity(DetailQuoteImageActivity.class, intent).setup().get();
        AppLauncher.settle();
        // Advances the main looper's clock by 600 ms so delayed posts from opening run before the
        // test reads the screen.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        AppLauncher.settle();
    }

    /** Lets Glide's threads answer until done holds, for up to ten seconds. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Idling before each sleep runs Glide callbacks posted to the main looper; a false result
        // makes the surrounding assertTrue fail on timeout.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean())
                return true;
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return false;
    }

    private int page() {
        return ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private Object favouriteTag() {
        return screen.findViewById(R.id.favIcon).getTag();
    }

    private String snackbarText() {
        TextView text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void pagerOpensAtStoryPosWrapsAtBothEndsAndFollowsASwipe() throws Exception {
        open(1);
        assertEquals(1, page());
        // Position 1 is the second quote, loaded from the image_quotes asset folder.
        assertTrue(await(() -> loads.contains("ok file:///android_asset/image_quotes/quote_2.png")));
        // Each page is tagged "View" followed by its position.
        assertTrue(screen.findViewById(R.id.viewPager).findViewWithTag("View1") != null);

        // Right from the last page wraps to 0, and left from 0 wraps back to 2.
        click(R.id.rightButton);
        assertEquals(2, page());
        click(R.id.rightButton);
        assertEquals(0, page());
        assertEquals(0, screen.storyPosition);
        click(R.id.leftButton);
        assertEquals(2, page());
        click(R.id.leftButton);
        assertEquals(1, page());

        ViewPager pager = screen.findViewById(R.id.viewPager);
        // A finger drag from 0.9 to 0.1 of the width: ten moves of 0.08 width, 20 ms apart, then
        // up at 220 ms. A leftward drag of 80% of the width moves from page 1 to page 2.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int step = 1; step <= 10; step++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, w * (0.9f - step * 0.08f), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        AppLauncher.settle();
        assertEquals(2, page());
        assertEquals(2, screen.storyPosition);
    }

    @Test
    public void pagesLoadTheHdCopyOnlyWhenEnabledAndShowTheErrorImage() throws Exception {
        open(0);
        assertTrue(await(() -> loads.contains("ok file:///android_asset/image_quotes/quote_1.png")));
        // The screen is reopened so its pages load with the flag on; the HD copy comes from the hd
        // subfolder.
        AdManager.hdImagesEnabled = true;
        open(0);
        assertTrue(await(() -> loads.contains("ok file:///android_asset/image_quotes/hd/quote_1.png")));

        // HD is still on, so the missing file fails on its hd path.
        MainActivity.imageQuotes = new ArrayList<>(Arrays.asList(new QuoteImage("missing.png")));
        open(0);
        assertTrue(await(() -> loads.contains("failed file:///android_asset/image_quotes/hd/missing.png")));
        ImageView photo = screen.findViewById(R.id.viewPager).findViewWithTag("View0").findViewById(R.id.photoView);
        // The failed page shows the error drawable.
        assertEquals(R.drawable.vi_error_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteTogglesTheStoredFavouriteAndIsKeptAfterReopening() throws Exception {
        open(1);
        // The favourite icon's tag holds its drawable id; with no stored favourites, the first
        // click adds.
        click(R.id.favouriteButton);
        assertEquals(R.drawable.vc_favourite, favouriteTag());
        assertEquals("Picture added to favourites", snackbarText());
        // Finishing and reopening checks the stored list, not just the icon in memory.
        screen.finish();
        open(1);
        assertEquals(R.drawable.vc_favourite, favouriteTag());

        click(R.id.favouriteButton);
        assertEquals(R.drawable.vc_unfavourite, favouriteTag());
        assertEquals("Picture removed from favourites", snackbarText());
        screen.finish();
        open(1);
        assertEquals(R.drawable.vc_unfavourite, favouriteTag());
        // After removal, DataManager no longer reports quote_2 as a favourite.
        assertFalse(DataManager.getInstance(context).isFavourite(new QuoteImage("quote_2.png")));
    }

    @Test
    public void favouriteDirectionComesFromTheIconOfTheCurrentPage() throws Exception {
        open(0);
        click(R.id.favouriteButton);
        click(R.id.rightButton);
        // the icon follows the new page, so this adds quote 2 instead of removing it
        assertEquals(R.drawable.vc_unfavourite, favouriteTag());
        click(R.id.favouriteButton);
        assertEquals(R.drawable.vc_favourite, favouriteTag());
        DataManager data = DataManager.getInstance(context);
        // reloadData reads the stored list back, so the check covers what was saved; quote_1 comes
        // first because it was added first.
        data.reloadData();
        assertEquals(Arrays.asList(new QuoteImage("quote_1.png"), new QuoteImage("quote_2.png")), data.getFavourites());
        // Back on page 0, the icon again shows quote_1 as a favourite.
        click(R.id.leftButton);
        assertEquals(R.drawable.vc_favourite, favouriteTag());
    }

    @Test
    public void downloadAndShareSaveTheImageAndOpenTheShareChooser() throws Exception {
        // as on a device, the public pictures folder lies under external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        open(2);
        // downloadCount is static and not reset here, so the check is relative to its value before
        // the presses.
        int downloads = AdManager.downloadCount;
        // Both buttons save the image and then open a chooser, so the same checks run for each.
        for (int button : new int[]{R.id.downloadButton, R.id.shareButton}) {
            click(button);
            // A one-element array lets the lambda keep the intent it polls for.
            Intent[] started = new Intent[1];
            assertTrue(await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null));
            Intent chooser = started[0];
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The file-provider URI points at Pictures/SecretsOfSuccess/quote_3.png under its
            // external root.
            assertEquals(Uri.parse("content://com.galnonia.secretsofsuccess.fileprovider/external/Pictures/SecretsOfSuccess/quote_3.png"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SecretsOfSuccess/quote_3.png");
        assertTrue(saved.length() > 0);
        // Each press counts once, download and share alike.
        assertEquals(downloads + 2, AdManager.downloadCount);
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void reloadPopupMenuAndBack() throws Exception {
        open(1);
        // performClick is used instead of click so nothing settles before the dialog is checked.
        screen.findViewById(R.id.reloadButton).performClick();
        assertTrue(screen.progressDialog.isShowing());
        // the reload's own listener closes the dialog once the image is in
        assertTrue(await(() -> !screen.progressDialog.isShowing()));

        click(R.id.menuButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(4, popup.getMenu().size());
        assertEquals("Settings", popup.getMenu().getItem(2).getTitle().toString());
        // The listener the screen set on the popup is invoked directly with the Settings item.
        boolean handled = shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // openMenuItem is called on the same item and must return the same result. It also starts
        // an activity, which the next line compares with the popup's as text, since Intent has no
        // value equality.
        assertEquals(MainActivity.openMenuItem(screen, R.id.menu_settings), handled);
        assertEquals(String.valueOf(shadowOf(screen).getNextStartedActivity()), String.valueOf(opened));

        click(R.id.backButton);
        // Back finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
