/*
 * Starts the launch screen from the package's launcher intent and checks that, after its delay, it
 * opens the home screen, which lists the five shipped categories and schedules the daily reminder
 * at the saved time. A second test presses back and tears the launch screen down before the delay
 * ends, and expects no home screen to be started.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.galnonia.secretsofsuccess.AppLauncher;
import com.galnonia.secretsofsuccess.scheduling.AlarmReceiver;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startReachesHomeListingTheShippedCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Saved before launch so that the alarm set during start-up lands at 06:30.
        AppPreferences.getInstance(context).putString("KEY_NOTIFICATION_DATE_TIME", "06:30");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Moves the main looper's clock 1.5 seconds forward so the delayed start of the home
        // screen runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppLauncher.settle();

        ListView list = home.findViewById(com.galnonia.secretsofsuccess.R.id.main_category_list);
        // Five categories ship, with Habits first and Time last.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Habits", list.getAdapter().getItem(0));
        assertEquals("Time", list.getAdapter().getItem(4));

        // the daily notification, on by default, is set at the saved time
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals("06:30", String.format("%tR", alarm.getTriggerAtMs()));
        // The alarm's PendingIntent must target AlarmReceiver, read from the intent the shadow
        // saved.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backDuringTheDelayOpensNoHomeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // Back and the full teardown both happen before the clock passes the delay, so nothing may
        // be started afterwards.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
