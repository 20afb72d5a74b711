/*
 * Checks when AlarmScheduler first fires a daily alarm for a given hour and minute, that the alarm
 * targets AlarmReceiver, and that scheduling again replaces the earlier alarm.
 */
package com.galnonia.secretsofsuccess.scheduling;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /** Schedules at now + minutesFromNow and returns how far ahead of now the alarm first fires. */
    private long firstTriggerAfterNow(int minutesFromNow) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.getTriggerAtMs() - System.currentTimeMillis();
    }

    @Test
    public void aTimeLaterTodayFiresTodayAndAPassedOneFiresFirstTomorrow() {
        long later = firstTriggerAfterNow(2);
        // Only hour and minute are passed on, and the test expects the alarm at the start of that
        // minute: at 10:00:30 with +2 it is set for 10:02:00, 90 s ahead, inside (60 s, 120 s].
        assertTrue(later > 60_000 && later <= 120_000);
        long passed = firstTriggerAfterNow(-2);
        // At 10:00:30 with -2, 09:58 has passed today, so the alarm first fires tomorrow at
        // 09:58:00, a day minus 150 s ahead, inside (day − 180 s, day − 60 s].
        assertTrue(passed > AlarmManager.INTERVAL_DAY - 180_000 && passed <= AlarmManager.INTERVAL_DAY - 60_000);
        // Both calls target the same receiver and only one alarm remains, so the second call
        // replaced the first.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

}
