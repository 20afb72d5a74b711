/*
 * Tests the exit bottom sheet that back on MainActivity opens. Without a loaded exit banner, its
 * ad container stays hidden and the exit button finishes the activity. With a loaded banner, the
 * container shows that same AdView. The AdManager fields are static, so adsOff resets them after
 * each test.
 */
package com.galnonia.secretsofsuccess.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.activities.MainActivity;
import com.galnonia.secretsofsuccess.support.AdManager;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExitBottomDialogFragmentTest {

    @After
    public void adsOff() {
        AdManager.adsEnabled = AdManager.exitAdLoaded = false;
        AdManager.exitBannerAd = null;
    }

    /**
     * Idling the main looper lets the sheet appear before it is looked up as the latest dialog.
     */
    static Dialog pressBack(MainActivity home) {
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void backOnHomeShowsTheSheetWithoutAdAndExitClosesTheApp() throws Exception {
        AdManager.adsEnabled = true;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppLauncher.settle();
        // With ads on, starting home creates the exit banner, but it does not become loaded during
        // the test.
        assertNotNull(AdManager.exitBannerAd);
        assertFalse(AdManager.exitAdLoaded);

        Dialog sheet = pressBack(home);
        assertEquals(View.GONE, sheet.findViewById(R.id.bottom_sheet_fb_container).getVisibility());
        // Opening the sheet alone must not close home; only the exit button does.
        assertFalse(home.isFinishing());
        sheet.findViewById(R.id.bottom_sheet_exit_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sheetShowsTheLoadedExitBanner() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Marks a banner as loaded before back is pressed, since the sheet reads these fields when
        // it opens.
        AdManager.exitBannerAd = new AdView(home);
        AdManager.exitAdLoaded = true;
        ViewGroup container = pressBack(home).findViewById(R.id.bottom_sheet_fb_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner is placed in the container as its first child, the very same object.
        assertSame(AdManager.exitBannerAd, container.getChildAt(0));
    }
}
