/*
 * Serves a temporary folder of photo files through a local PhotoSourceServer and points the online
 * photo list at it through the stored base URL. It then checks that only the photos of the source
 * named by the TYPE extra are listed, and that tapping one finishes the screen and returns that
 * photo's URL as the result. The server is stopped in a finally block, so a failed assertion does
 * not leave it running.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import photosources.PhotoSourceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlinePhotosListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheChosenSourcesPhotosAndReturnsTheTappedUrl() throws Exception {
        // Two files go under unsplash and one under pixabay, so choosing "unsplash" must give
        // exactly two rows; the file contents are just three bytes.
        for (String name : new String[]{"unsplash/dawn.jpg", "unsplash/peak.jpg", "pixabay/lake.jpg"}) {
            File file = new File(folder.getRoot(), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        PhotoSourceServer server = new PhotoSourceServer(folder.getRoot());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The base URL is saved before the activity is built so that the list it loads comes
            // from this test server.
            AppPreferences.getInstance(context).putString(OnlinePhotosListActivity.PHOTOS_BASE_URL, server.baseUrl());
            Intent intent = new Intent(context, OnlinePhotosListActivity.class).putExtra("TYPE", "unsplash");
            OnlinePhotosListActivity activity = Robolectric.buildActivity(OnlinePhotosListActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.online_photos_list);
            // The list fills from a background load, so this polls up to 200 times, 25 ms apart
            // (about five seconds), running queued main-looper tasks each time until an adapter is
            // set.
            for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }

            assertEquals(2, list.getAdapter().getCount());
            // Position 1 is expected to be peak.jpg, so the two unsplash entries must come back as
            // dawn then peak, each prefixed by the server's base URL.
            String peak = (String) list.getAdapter().getItem(1);
            assertEquals(server.baseUrl() + "/unsplash/peak.jpg", peak);
            // A click on row 1 must finish the activity with RESULT_OK and hand back the same URL
            // under ONLINE_IMAGE_URL.
            shadowOf(list).performItemClick(1);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(peak, shadowOf(activity).getResultIntent().getStringExtra("ONLINE_IMAGE_URL"));
        } finally {
            server.stop();
        }
    }
}
