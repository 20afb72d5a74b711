/*
 * Robolectric tests for the screen that shows an article's source page in a WebView. start builds
 * it from SOURCE_URL, SOURCE_TITLE and SHOW_SOURCE. The tests check the toolbar title, that the
 * URL is loaded with JavaScript on, a dialog that closes once the WebViewClient reports the page
 * finished, the button that opens the page in a browser, the navigation button, and that
 * SHOW_SOURCE false hides that button.
 */
package com.galnonia.secretsofsuccess.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.galnonia.secretsofsuccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleSourceActivityTest {

    /**
     * Nothing is fetched; ShadowWebView only records the last URL passed to the load call.
     */
    private static final String URL = "http://localhost:8080/articles/7.html";

    private static ArticleSourceActivity start(boolean showSource) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleSourceActivity.class)
                .putExtra("SOURCE_URL", URL)
                .putExtra("SOURCE_TITLE", "Give credit away")
                .putExtra("SHOW_SOURCE", showSource);
        return Robolectric.buildActivity(ArticleSourceActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheSourceWithJavaScriptAndOpensItInABrowser() {
        ArticleSourceActivity activity = start(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Give credit away", toolbar.getTitle().toString());

        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The dialog is showing while the page loads. Calling onPageFinished on the registered
        // client by hand is what closes it, because the shadow WebView never finishes a load on
        // its own.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        web.getWebViewClient().onPageFinished(webView, URL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View openSource = activity.findViewById(R.id.source);
        assertEquals(View.VISIBLE, openSource.getVisibility());
        openSource.performClick();
        // The browser intent is a plain ACTION_VIEW on the same URL, not a chooser.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());

        // The navigation button (the toolbar's first child) closes the screen.
        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOpenSourceButtonIsHiddenWithoutShowSource() {
        // With SHOW_SOURCE false the source button is GONE, meaning it takes no layout space, not
        // just invisible.
        assertEquals(View.GONE, start(false).findViewById(R.id.source).getVisibility());
    }
}
