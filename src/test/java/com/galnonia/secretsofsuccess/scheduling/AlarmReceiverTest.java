/*
 * Tests the daily notification path end to end. An alarm set through AlarmScheduler reaches
 * AlarmReceiver, which starts SchedulingService. The service then either posts an unread story
 * whose tap opens DetailActivity, or posts nothing once the listed stories are read. A further
 * test checks that a boot broadcast reschedules the saved time only when notifications are enabled
 * and starts no service. deliverAlarm holds the alarm-to-service steps shared by the first two
 * tests and requires the service to stop itself.
 */
package com.galnonia.secretsofsuccess.scheduling;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.activities.DetailActivity;
import com.galnonia.secretsofsuccess.activities.ShowDetailListActivity;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the system alarm and notification services, used to read scheduled alarms and
     * posted notifications.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Fires the daily alarm as AlarmManager would and runs the service it starts until it stops. */
    private ShadowService deliverAlarm() throws Exception {
        AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, 9, 30);
        // Sending the scheduled PendingIntent reaches the receiver at once instead of waiting for
        // 9:30.
        alarms.peekNextScheduledAlarm().operation.send();
        AppLauncher.settle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), started.getComponent().getClassName());
        // The receiver only starts the service, so the test builds and runs it with the intent the
        // receiver used and start id 1.
        SchedulingService service = Robolectric.buildService(SchedulingService.class, started).create().startCommand(0, 1).get();
        AppLauncher.settle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return shadowOf(service);
    }

    @Test
    public void alarmPostsAnUnreadStoryWhoseTapOpensItInDetail() throws Exception {
        ShadowService service = deliverAlarm();
        // The service ran in the foreground and left that state when done.
        assertTrue(service.isForegroundStopped());

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the story itself, title and text matching the notification, and
        // "0" marks it unread.
        assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE), tap.getStringExtra("STORY_TITLE"));
        assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT), tap.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("0", tap.getStringExtra("STORY_READ"));

        // with a category list still open, the tap shows the notified story alone
        ShowDetailListActivity.topics = new ArrayList<>(Collections.singletonList(new Quote()));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tap).setup().get();
        // Cleared right after setup so the static list does not reach other tests.
        ShowDetailListActivity.topics = null;
        assertEquals(1, detail.quotes.size());
        // The single quote shown is the notified story, matched by id, not the quote placed in
        // topics.
        assertEquals(tap.getStringExtra("STORY_ID"), String.valueOf(detail.quotes.get(0).getId()));
    }

    @Test
    public void nothingIsPostedWhenEveryStoryIsRead() throws Exception {
        // The same setup step QuoteRepositoryTest runs before the repository is created.
        AppPreferences.getInstance(context).decodeKey(context);
        QuoteRepository repository = new QuoteRepository(context);
        // Marks each listed story id as read; the test expects this to leave nothing for the
        // service to post.
        for (int id : new int[]{301, 302, 303, 2801, 2802, 2803, 2901, 2902, 2903, 3001, 3002, 3101, 3102})
            repository.updateQuoteField(String.valueOf(id), "READ", "1");
        AppLauncher.settle();

        deliverAlarm();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void bootReschedulesTheSavedTimeOnlyWhenNotificationsAreOn() throws Exception {
        AppPreferences.getInstance(context).putString("KEY_NOTIFICATION_DATE_TIME", "21:45");
        // The two settings live in different stores: the time in AppPreferences, the on/off switch
        // in the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_notification_enable", false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLauncher.settle();
        assertNull(alarms.peekNextScheduledAlarm());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_notification_enable", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLauncher.settle();
        // %tR formats the trigger time as hours:minutes in the default time zone, so the saved
        // "21:45" must come back exactly.
        assertEquals("21:45", String.format("%tR", alarms.peekNextScheduledAlarm().getTriggerAtMs()));
        // boot never starts the notification service
        assertNull(shadowOf(context).getNextStartedService());
    }
}
