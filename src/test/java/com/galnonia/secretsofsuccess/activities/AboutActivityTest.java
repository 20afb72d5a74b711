/*
 * Reaches AboutActivity as a user would, from the home screen's About menu item. It checks the
 * toolbar title, version and support text, then clicks every icon and its label and checks the
 * intent each one starts. Finally it removes the active network and checks that rating then starts
 * nothing and shows a toast instead.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Clicks the view and returns the chooser's target, or the started intent itself. */
    static Intent click(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        // getNextStartedActivity also removes the intent it returns, so each click is checked
        // against its own intent; a share wrapped in a chooser is unwrapped to its EXTRA_INTENT.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void openedFromHomeMenuEachIconAndLabelRunsItsAction() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_about);
        // The activity is built from the intent the menu click started, so it receives exactly
        // what MainActivity sends.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("About", ((Toolbar) about.findViewById(R.id.about_toolbar)).getTitle());
        assertEquals("version: 1.5", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals(about.getString(R.string.about_support), ((TextView) about.findViewById(R.id.about_support)).getText().toString());

        // The icon and its label must start the same action, so both ids go through the same
        // checks.
        for (int id : new int[]{R.id.shareImageViewId, R.id.shareTextViewId}) {
            Intent share = click(about, id);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galnonia.secretsofsuccess"));
        }
        for (int id : new int[]{R.id.rateImageViewId, R.id.rateTextViewId})
            assertEquals("market://details?id=com.galnonia.secretsofsuccess", click(about, id).getDataString());
        for (int id : new int[]{R.id.emailImageViewId, R.id.emailTextViewId}) {
            Intent email = click(about, id);
            // The mailto: data sits in the selector, while the recipient travels in EXTRA_EMAIL on
            // the outer intent.
            assertEquals("mailto:", email.getSelector().getDataString());
            assertEquals("feedback@secretsofsuccess.invalid", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }

        // A null active network is how the shadow reports that there is no connection.
        shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        about.findViewById(R.id.rateTextViewId).performClick();
        // Without a network, the rate click starts no market intent and leaves this toast instead.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
