/*
 * Robolectric tests for the single-quote screen reached by tapping a row of the quotes list.
 * openQuote goes through AllQuotesActivityTest.openFromHomeMenu and the row tap, and returns the
 * controller so a test can drive lifecycle steps. The swipe helpers feed the decor view hand-built
 * touch sequences. The tests cover the favourite, copy, background, share and save buttons,
 * including storage permissions; wrap-around moves by swipe and by changeQuote; touch on the quote
 * text; the font cycle kept in AppPreferences; and the length bands of getTextSize. The quotes
 * being paged through are the static MainActivity.quotes.
 */
package com.galnonia.secretsofsuccess.activities;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailQuoteActivityTest {

    /** Opens the list from the home menu, then the quote at position as a tap on its row does. */
    static ActivityController<DetailQuoteActivity> openQuote(int position) throws Exception {
        AllQuotesActivity list = AllQuotesActivityTest.openFromHomeMenu();
        AllQuotesActivityTest.row(list, position).performClick();
        ActivityController<DetailQuoteActivity> controller =
                Robolectric.buildActivity(DetailQuoteActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        AppLauncher.settle();
        return controller;
    }

    static String shown(DetailQuoteActivity detail) {
        return ((TextView) detail.findViewById(R.id.storyContent)).getText().toString();
    }

    /** A finger swipe across the bottom strip of the screen, below the quote text. */
    static void swipe(DetailQuoteActivity detail, float fromX, float toX) {
        View root = detail.getWindow().getDecorView();
        // Both points sit 6 pixels above the window bottom, so the gesture runs purely
        // horizontally. On a window 800 high, for example, it runs along y 794.
        swipe(root, fromX, root.getHeight() - 6, toX, root.getHeight() - 6);
    }

    /** A finger swipe across the window from (fromX, fromY) to (toX, toY). */
    static void swipe(View root, float fromX, float fromY, float toX, float toY) {
        // All events share the down time t. There is one DOWN, five MOVEs 10 ms apart, and an UP
        // at 60 ms. Each MOVE i lies i/5 of the way along; from 40 to 280 the x values are 88,
        // 136, 184, 232 and 280.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before each test, ahead of any share that hands out a FileProvider Uri.
        AppLauncher.forgetFileProviderRoots();
    }

    @Test
    public void quoteShowsAndItsButtonsAct() throws Exception {
        DetailQuoteActivity detail = openQuote(0).get();
        Quote quote = (Quote) MainActivity.quotes.get(0);
        assertEquals(quote.getDescription(), shown(detail));
        // Opening the quote marks it read, both on the shared Quote object and in the READ column.
        assertEquals("1", quote.getRead());
        assertEquals("1", AllQuotesActivityTest.column("READ", quote.id));
        View layout = detail.findViewById(R.id.quoteDetailRelativelayoutid);
        assertTrue(layout.getBackground() instanceof BitmapDrawable);

        detail.findViewById(R.id.button_favouriteid).performClick();
        AppLauncher.settle();
        assertEquals("1", quote.getFavourite());
        assertEquals("1", AllQuotesActivityTest.column("FAVOURITE", quote.id));

        detail.findViewById(R.id.button_copy_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(quote.getDescription(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.button_palette).performClick();
        // The palette click is checked only for keeping a bitmap background, not for which bitmap
        // it is.
        assertTrue(layout.getBackground() instanceof BitmapDrawable);

        // share and save ask for storage first; once granted, share offers text or image
        detail.findViewById(R.id.button_shareid).performClick();
        // The first share click asks for storage permissions with request code 111 instead of
        // sharing. The test grants both permissions at application level and then delivers the
        // result itself.
        assertEquals(111, shadowOf(detail).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the result arrives, the image share starts: a chooser whose inner intent carries an
        // EXTRA_STREAM Uri from the app's FileProvider authority, backed by a non-empty
        // shared_image.jpg under SecretsOfSuccess in external storage.
        Intent image = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galnonia.secretsofsuccess.fileprovider", uri.getAuthority());
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "SecretsOfSuccess"), "shared_image.jpg").length() > 0);

        // With permissions now held, share opens a dialog of choices, and item 0 shares the
        // quote's text.
        detail.findViewById(R.id.button_shareid).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent text = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(quote.getDescription(), text.getStringExtra(Intent.EXTRA_TEXT));

        // Save writes exactly one non-empty .jpg into Pictures/SecretsOfSuccess, and the bottom
        // buttons are visible afterwards.
        detail.findViewById(R.id.button_downloadid).performClick();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SecretsOfSuccess").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_buttons_layout).getVisibility());
    }

    @Test
    public void saveWithWriteDeniedStopsAskingAndSavesOnceBothAreGranted() throws Exception {
        DetailQuoteActivity detail = openQuote(0).get();
        // Only READ is granted, so the save click asks with request code 222.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        detail.findViewById(R.id.button_downloadid).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(222, asked.requestCode);

        // The results follow the order of detail.storagePermissions, with the second one denied.
        // The last request stays the same object, so nothing new was asked.
        detail.onRequestPermissionsResult(222, detail.storagePermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(detail).getLastRequestedPermission());

        // After WRITE is granted and a fully granted result is delivered, exactly one image is
        // saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(222, detail.storagePermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SecretsOfSuccess").list();
        assertEquals(1, saved.length);
    }

    @Test
    public void swipesWrapAtBothEndsAndMarkEachQuoteRead() throws Exception {
        DetailQuoteActivity detail = openQuote(0).get();
        // With six quotes the last index is 5. A rightward swipe from quote 0 wraps to 5 and marks
        // it read once settled. Two leftward swipes go 5 to 0 to 1.
        int last = MainActivity.quotes.size() - 1;
        Quote lastQuote = (Quote) MainActivity.quotes.get(last);
        swipe(detail, 40, 280);
        assertEquals(lastQuote.getDescription(), shown(detail));
        AppLauncher.settle();
        assertEquals("1", lastQuote.getRead());
        assertEquals("1", AllQuotesActivityTest.column("READ", lastQuote.id));
        swipe(detail, 280, 40);
        assertEquals(((Quote) MainActivity.quotes.get(0)).getDescription(), shown(detail));
        swipe(detail, 280, 40);
        assertEquals(((Quote) MainActivity.quotes.get(1)).getDescription(), shown(detail));
        // changeQuote moves like the swipes: "RIGHT" twice goes 1 to 0 to 5, and "LEFT" goes 5 to
        // 0.
        detail.changeQuote("RIGHT");
        detail.changeQuote("RIGHT");
        assertEquals(lastQuote.getDescription(), shown(detail));
        detail.changeQuote("LEFT");
        assertEquals(((Quote) MainActivity.quotes.get(0)).getDescription(), shown(detail));
    }

    @Test
    public void swipeAndScrollOnTheQuoteTextMoveThroughQuotesAndTextButNotTheText() throws Exception {
        DetailQuoteActivity detail = openQuote(0).get();
        TextView text = detail.findViewById(R.id.storyContent);
        View root = detail.getWindow().getDecorView();
        float x = text.getX(), y = text.getY();
        // A horizontal swipe starting on the text still moves to quote 1, while the view's x and y
        // stay put, so the gesture does not drag the text view.
        swipe(root, x + text.getWidth() - 2, y + text.getHeight() / 2f, 0, y + text.getHeight() / 2f);
        assertEquals(((Quote) MainActivity.quotes.get(1)).getDescription(), shown(detail));
        assertEquals(x, text.getX(), 0f);
        assertEquals(y, text.getY(), 0f);

        // Eighty "line\n" pieces make 400 characters, enough lines to overflow the view. A
        // 100-pixel upward drag then scrolls the text by exactly 100.
        text.setText(new String(new char[80]).replace("\0", "line\n"));
        AppLauncher.settle();
        float middleX = text.getX() + text.getWidth() / 2f, middleY = text.getY() + text.getHeight() / 2f;
        swipe(root, middleX, middleY, middleX, middleY - 100);
        assertEquals(100, text.getScrollY());
    }

    @Test
    public void fontCycleWrapsAndItsNameIsSavedOnLeaving() throws Exception {
        ActivityController<DetailQuoteActivity> controller = openQuote(0);
        DetailQuoteActivity detail = controller.get();
        // After 22 presses of the font button, the current font name is anordighos.ttf.
        for (int press = 0; press < 22; press++)
            detail.findViewById(R.id.button_font_id).performClick();
        assertEquals("anordighos.ttf", detail.currentFontName);
        // Tearing the activity down through pause, stop and destroy stores the name under
        // DETAIL_FONT_STYLE. Opening another quote reads it back into fontStyle.
        controller.pause().stop().destroy();
        assertEquals("anordighos.ttf",
                AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getString("DETAIL_FONT_STYLE", ""));
        assertEquals("anordighos.ttf", openQuote(1).get().fontStyle);
    }

    @Test
    public void textSizeFallsByLengthBands() throws Exception {
        DetailQuoteActivity detail = openQuote(0).get();
        // Pairs of length and expected size. The adjacent lengths 50 and 51, and 300 and 301, pin
        // the band edges: a length of 50 gives 35 and 51 gives 31, while 300 gives 22 and 301
        // gives 21.
        int[][] lengthAndSize = {{50, 35}, {51, 31}, {111, 28}, {241, 23}, {300, 22}, {301, 21}, {451, 18}, {481, 17}};
        // Each test string is built from NUL characters replaced by 'a', so its length is exactly
        // band[0]. A null string gives 20.
        for (int[] band : lengthAndSize)
            assertEquals(band[1], detail.getTextSize(new String(new char[band[0]]).replace('\0', 'a')), 0f);
        assertEquals(20, detail.getTextSize(null), 0f);
    }
}
