/*
 * Tests AdManager's static ad state under Robolectric: when an interstitial becomes due by click
 * count, that leaving the about screen finishes it whether ads are off or on, and that failed
 * interstitial loads stop counting at a cap. Each test sets AdManager's static fields directly,
 * and adsOff puts them all back to off and zero after every test so no state carries over. about()
 * builds a fresh AboutActivity through its lifecycle, and pressToolbarBack drives the screen the
 * way a user would.
 */
package com.galnonia.secretsofsuccess.support;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.activities.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @After
    public void adsOff() {
        AdManager.adsEnabled = AdManager.interstitialEnabled = AdManager.interstitialReady = false;
        AdManager.clickThreshold = AdManager.userClicks = AdManager.adFailCount = 0;
        AdManager.interstitialAd = null;
    }

    static AboutActivity about() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /** Taps the toolbar's navigation (up) button. */
    static void pressToolbarBack(AboutActivity about) {
        // Clicks each ImageButton child of the toolbar, so any other image button placed there
        // would be clicked as well.
        ViewGroup toolbar = about.findViewById(R.id.about_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }

    @Test
    public void interstitialIsDueOnlyPastTheClickThreshold() {
        AdManager.interstitialEnabled = true;
        AdManager.clickThreshold = 2;
        // At 2 clicks with a threshold of 2 nothing is due; one more click makes it due, so
        // equalling the threshold is not enough.
        AdManager.userClicks = 2;
        assertFalse(AdManager.shouldShowInterstitial());
        AdManager.incrementUserClicks();
        assertTrue(AdManager.shouldShowInterstitial());
        // Turning interstitials off wins over a click count already past the threshold.
        AdManager.interstitialEnabled = false;
        assertFalse(AdManager.shouldShowInterstitial());
    }

    @Test
    public void backClosesTheScreenWithAdsOffAndOn() throws Exception {
        AboutActivity about = about();
        pressToolbarBack(about);
        assertTrue(about.isFinishing());
        // One back press counts as one user click, starting from the zero left by adsOff.
        assertEquals(1, AdManager.userClicks);
        about = about();
        // With ads off, the screen still finishes and no interstitial ad object is made.
        AdManager.showInterstitialAds(about, true);
        assertTrue(about.isFinishing());
        assertNull(AdManager.interstitialAd);

        AdManager.adsEnabled = AdManager.interstitialEnabled = true;
        about = about();
        pressToolbarBack(about);
        assertTrue(about.isFinishing());
        about = about();
        AdManager.showInterstitialAds(about, true);
        AppLauncher.settle();
        assertTrue(about.isFinishing());
        // With ads on, an ad object exists after the show call but is not marked ready; the stub
        // InterstitialAd reports no fill for every load.
        assertNotNull(AdManager.interstitialAd);
        assertFalse(AdManager.interstitialReady);
    }

    @Test
    public void failedLoadsStopAtTheFailureCap() throws Exception {
        AdManager.interstitialEnabled = true;
        AdManager.userClicks = 1;
        // Runs three attempts past maxAdFailures, each on a new screen with one click counted, so
        // the count has to stop at the cap instead of reaching maxAdFailures + 3.
        for (int i = 0; i < AdManager.maxAdFailures + 3; i++) {
            AboutActivity about = about();
            AdManager.showInterstitialAds(about, true);
            AppLauncher.settle();
            assertTrue(about.isFinishing());
        }
        assertEquals(AdManager.maxAdFailures, AdManager.adFailCount);
    }
}
