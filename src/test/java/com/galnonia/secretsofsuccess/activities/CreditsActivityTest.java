/*
 * A single Robolectric test of the credits screen. It checks the toolbar title, that the libraries
 * text starts with "Built with AndroidX" and carries exactly three URLSpan links, and that the
 * TextView has LinkMovementMethod set.
 */
package com.galnonia.secretsofsuccess.activities;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

    @Test
    public void showsTheCreditsWithTappableLinksUnderItsToolbar() {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        assertEquals("Credits", ((Toolbar) activity.findViewById(R.id.credits_toolbar)).getTitle().toString());
        TextView credits = activity.findViewById(R.id.librariesCredits);
        assertTrue(credits.getText().toString().startsWith("Built with AndroidX"));
        // The cast to Spanned needs the text set as styled text. getSpans over 0 to length counts
        // every link span in it.
        assertEquals(3, ((Spanned) credits.getText()).getSpans(0, credits.length(), URLSpan.class).length);
        // LinkMovementMethod is what makes the URL spans respond to taps; without it they render
        // but do nothing.
        assertTrue(credits.getMovementMethod() instanceof LinkMovementMethod);
    }
}
