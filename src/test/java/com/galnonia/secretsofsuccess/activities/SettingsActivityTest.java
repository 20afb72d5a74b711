/*
 * Opens the settings screen the way a user does, through the home screen's settings menu item, and
 * drives its preferences. These cover the reminder time picker and its alarm, the notification
 * switch, sliders, vibration, feedback mail, credits, the privacy dialog, night mode and the
 * toolbar back button. Scheduled alarms are read through the shadow AlarmManager field, and stored
 * values are read back from AppPreferences or the default SharedPreferences. Night mode is a
 * process-wide static, so the @After method resets it after every test.
 */
package com.galnonia.secretsofsuccess.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.fragments.SettingsFragment;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system alarm service, used to see which alarms the settings code has scheduled
     * or cancelled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * setDefaultNightMode is static and outlives a test; putting it back to unspecified keeps the
     * night-mode click from leaking into later tests.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * Checks that the menu click really targeted SettingsActivity, then builds that activity from
     * the very intent the home screen started, so whatever extras it carries are kept.
     */
    private SettingsActivity openFromHomeMenu() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * The reminder preference is expected to show a TimePickerDialog, taken as the latest dialog
     * Robolectric recorded; the cast fails if another dialog came last.
     */
    private TimePickerDialog clickReminder(SettingsFragment settings) {
        settings.findPreference("key_reminder_datetime").performClick();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * "%tR" formats the trigger time as 24-hour HH:MM in the default time zone, so a 7:05 am alarm
     * reads "07:05" and compares directly with the stored string.
     */
    private String nextAlarm() {
        return String.format("%tR", alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void reminderTimeIsPickedStoredPaddedAndScheduledAndTheSwitchCancelsIt() {
        // A saved "08:00" must appear as the summary and preload the picker with hour 8 and minute
        // 0.
        AppPreferences.getInstance(context).putString("KEY_NOTIFICATION_DATE_TIME", "08:00");
        SettingsFragment settings = fragment(openFromHomeMenu());
        Preference reminder = settings.findPreference("key_reminder_datetime");
        assertEquals("08:00", reminder.getSummary().toString());

        TimePickerDialog picker = clickReminder(settings);
        ShadowTimePickerDialog shown = shadowOf(picker);
        assertEquals(8, shown.getHourOfDay());
        assertEquals(0, shown.getMinute());
        // Picking 7:05 and pressing OK must store the zero-padded "07:05", show "07:05 AM" as the
        // summary and schedule the next alarm for 07:05.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("07:05", AppPreferences.getInstance(context).getString("KEY_NOTIFICATION_DATE_TIME", null));
        assertEquals("07:05 AM", reminder.getSummary().toString());
        assertEquals("07:05", nextAlarm());
        // the padded time reads back into the picker
        shown = shadowOf(clickReminder(settings));
        assertEquals(7, shown.getHourOfDay());
        assertEquals(5, shown.getMinute());

        Preference enable = settings.findPreference("key_notification_enable");
        // The first click turns notifications off, which must cancel every alarm and disable the
        // reminder; the second turns them back on and reschedules at the stored 07:05.
        enable.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(reminder.isEnabled());
        enable.performClick();
        assertTrue(reminder.isEnabled());
        assertEquals("07:05", nextAlarm());
    }

    @Test
    public void slidersSwitchesAndLinksOfTheSettingsScreen() {
        SettingsActivity activity = openFromHomeMenu();
        SettingsFragment settings = fragment(activity);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);

        SeekBarPreference font = settings.findPreference("key_font_size");
        // callChangeListener runs the preference's change listener; for the value 5 the summary
        // must read "Font size - 20.0" while the raw 5 is what gets stored.
        font.callChangeListener(5);
        assertEquals("Font size - 20.0", font.getSummary().toString());
        assertEquals(5, stored.getInt("key_font_size", 0));
        SeekBarPreference speech = settings.findPreference("key_Speech_Rate");
        // Likewise a speech rate of 200 must show "Speech rate - 2.0" and store 200.
        speech.callChangeListener(200);
        assertEquals("Speech rate - 2.0", speech.getSummary().toString());
        assertEquals(200, stored.getInt("key_Speech_Rate", 0));

        // After the click the switch must be stored as false, and vibrateIfEnabled must then leave
        // the vibrator idle.
        settings.findPreference("key_vibrate").performClick();
        assertFalse(stored.getBoolean("key_vibrate", true));
        AppUtils.vibrateIfEnabled(activity);
        assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Feedback is sent as a chooser wrapping an email intent; the inner intent is read from
        // EXTRA_INTENT to check its first recipient.
        settings.findPreference("key_send_feedback").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("feedback@secretsofsuccess.invalid", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.findPreference("key_credit_quality").performClick();
        assertEquals(CreditsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        settings.findPreference("key_privacy_policy").performClick();
        // The privacy dialog must be showing after the click and close when its own OK button is
        // pressed.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.dialog_privacy_policy_ok).performClick();
        assertFalse(privacy.isShowing());

        settings.findPreference("key_Night_Mode").performClick();
        // The click switches the global default to MODE_NIGHT_YES; dayMode undoes it after the
        // test.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void toolbarBackClosesSettings() {
        SettingsActivity activity = openFromHomeMenu();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.settings_toolbar);
        // The toolbar's navigation button has no id of its own, so every ImageButton child is
        // clicked; that click must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(activity.isFinishing());
    }
}
