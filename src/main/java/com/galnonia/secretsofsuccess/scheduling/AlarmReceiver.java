/*
 * Handles broadcasts for the daily notification. A boot-completed broadcast only re-registers the
 * saved alarm time, and only when the notification preference is on; every other broadcast, such
 * as the alarm firing, starts SchedulingService. scheduleSavedTime reads the stored "HH:mm" string
 * and hands its hour and minute to AlarmScheduler, with this receiver as the alarm's target.
 */
package com.galnonia.secretsofsuccess.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("onReceive++++++");

        if (intent.getAction() != null && context != null) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                AppUtils.logDebug("onReceive: BOOT_COMPLETED");
                // Notifications count as off until the preference has been set.
                Boolean showNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_notification_enable", false);
                if (showNotification) {
                    scheduleSavedTime(context);
                }
                // Returning here keeps a boot broadcast from also starting the service.
                return;
            }
        }

        if (context != null) {
            // From API 26 a service started from the background must go through
            // startForegroundService, and the service then has to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SchedulingService.class));
            } else {
                context.startService(new Intent(context, SchedulingService.class));
            }
        }
    }

    /**
     * Schedules the daily alarm at the saved time, "08:00" when none is saved.
     */
    public static void scheduleSavedTime(Context context) {
        String notificationTime = AppPreferences.getInstance(context).getString("KEY_NOTIFICATION_DATE_TIME", "08:00");
        try {
            String[] timeparts = notificationTime.split(":");
            int hourIn24Format = Integer.parseInt(timeparts[0]);
            // Only the first two characters after the colon are read, so "08:00" gives 8 and 0. A
            // value with no colon or a one-digit minute throws, which is logged and leaves no
            // alarm scheduled.
            int minutes = Integer.parseInt(timeparts[1].substring(0, 2));
            AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hourIn24Format, minutes);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
