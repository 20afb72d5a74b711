/*
 * Tests the wallpaper picker screen under Robolectric. Each test starts it through start(), drives
 * taps, back presses or delivered results, and reads the outcome from shadows of the activity and
 * its views. Which source buttons appear depends on static FeatureFlags fields: tests set them
 * before start(), and sourcesOff resets them after each test. Picking a bundled wallpaper returns
 * its grid position, and a picked online photo is forwarded with its URL and position 98.
 * Cancelled or URL-less results keep the screen open, while back and toolbar navigation close it
 * without a result.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.support.FeatureFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    /**
     * FeatureFlags fields are static, so without this reset a value set by one test would stay set
     * for the tests that run after it in the same process.
     */
    @After
    public void sourcesOff() {
        FeatureFlags.unsplashEnabled = false;
        FeatureFlags.pixabayEnabled = false;
    }

    /**
     * Builds the activity with an explicit intent and runs it through setup(), so its views and
     * flag-driven visibility are in place before a test reads them; each call yields a fresh
     * instance.
     */
    private static WallpaperActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(WallpaperActivity.class, new Intent(context, WallpaperActivity.class)).setup().get();
    }

    @Test
    public void pickingAWallpaperReturnsItsPositionAndCloses() {
        WallpaperActivity activity = start();
        // The progress dialog is up right after start and closes only once the main looper has
        // advanced by AppUtils.delayMillis.
        assertTrue(activity.progressDialog.isShowing());
        ShadowLooper.idleMainLooper(AppUtils.delayMillis, TimeUnit.MILLISECONDS);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Select Wallpaper", ((Toolbar) activity.findViewById(R.id.wallpaper_toolbar)).getTitle());

        RecyclerView grid = activity.findViewById(R.id.wallpaper_grid);
        // Expects 39 bundled wallpapers laid out three to a row.
        assertEquals(39, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Index 4 is the fifth visible cell; with the grid at its top it is also adapter position
        // 4, the value the result must carry.
        ImageView cell = (ImageView) grid.getChildAt(4);
        assertNotNull(((BitmapDrawable) cell.getDrawable()).getBitmap());

        cell.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The -1 default makes a missing extra fail the check instead of reading as position 0.
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("WALLPAPER_POSITION", -1));
    }

    @Test
    public void sourceButtonsShowOnlyForTheEnabledSources() {
        WallpaperActivity activity = start();
        // With both flags off, the state sourcesOff leaves, the whole source row is hidden, not
        // just the buttons.
        assertEquals(View.GONE, activity.sourcesLayout.getVisibility());
        assertEquals(View.GONE, activity.unsplashButton.getVisibility());
        assertEquals(View.GONE, activity.pixabayButton.getVisibility());

        // Each flag is checked alone on a new instance, because visibility is decided when the
        // activity starts.
        FeatureFlags.unsplashEnabled = true;
        activity = start();
        assertEquals(View.VISIBLE, activity.sourcesLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.unsplashButton.getVisibility());
        assertEquals(View.GONE, activity.pixabayButton.getVisibility());

        FeatureFlags.unsplashEnabled = false;
        FeatureFlags.pixabayEnabled = true;
        activity = start();
        assertEquals(View.VISIBLE, activity.sourcesLayout.getVisibility());
        assertEquals(View.GONE, activity.unsplashButton.getVisibility());
        assertEquals(View.VISIBLE, activity.pixabayButton.getVisibility());
    }

    @Test
    public void aSourceButtonOpensOnlinePhotosWithANetworkAndASnackbarWithout() {
        FeatureFlags.unsplashEnabled = true;
        FeatureFlags.pixabayEnabled = true;
        WallpaperActivity activity = start();

        activity.unsplashButton.performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OnlinePhotosListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("unsplash", next.intent.getStringExtra("TYPE"));
        // The online list is started for a result with request code 889 and the source name in
        // TYPE; how its result is handled is tested below.
        assertEquals(889, next.requestCode);
        activity.pixabayButton.performClick();
        assertEquals("pixabay", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("TYPE"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next click fail its connectivity check, so no
        // activity starts; idling the main looper lets the snackbar show its message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.pixabayButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No internet connection", snackbar.getText().toString());
    }

    @Test
    public void aPickedOnlinePhotoIsHandedOnWithPosition98() {
        FeatureFlags.unsplashEnabled = true;
        WallpaperActivity activity = start();
        activity.unsplashButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Delivers a result as the online list would, with an OK code and a photo URL.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("ONLINE_IMAGE_URL", "http://photos/a.jpg"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Online picks are reported with position 98, and the URL is passed on unchanged.
        assertEquals(98, result.getIntExtra("WALLPAPER_POSITION", -1));
        assertEquals("http://photos/a.jpg", result.getStringExtra("ONLINE_IMAGE_URL"));
    }

    @Test
    public void aCancelledOrUrlLessOnlineResultLeavesTheScreenOpen() {
        FeatureFlags.unsplashEnabled = true;
        WallpaperActivity activity = start();
        activity.unsplashButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Two non-picks in a row: a cancelled result that still carries a URL, then an OK result
        // with no URL; neither may set a result or finish the screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("ONLINE_IMAGE_URL", "http://photos/a.jpg"));
        activity.unsplashButton.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void backAndToolbarNavigationCloseTheScreen() {
        WallpaperActivity activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start();
        ViewGroup toolbar = activity.findViewById(R.id.wallpaper_toolbar);
        // The toolbar's navigation icon is its ImageButton child, so clicking every ImageButton
        // presses it without needing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(activity.isFinishing());
        // Leaving by navigation sets no result intent.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
