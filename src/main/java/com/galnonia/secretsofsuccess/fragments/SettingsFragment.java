package com.galnonia.secretsofsuccess.fragments;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.activities.CreditsActivity;
import com.galnonia.secretsofsuccess.support.AppPreferences;
import com.galnonia.secretsofsuccess.support.AppUtils;
import com.galnonia.secretsofsuccess.scheduling.AlarmReceiver;
import com.galnonia.secretsofsuccess.scheduling.AlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the settings screen from pref_main and wires each preference to its action: the reminder
 * time picker, the feedback email, the credits screen, the privacy-policy dialog, and the font
 * size, speech rate and pitch sliders. The reminder time is kept as zero-padded "HH:mm" text in
 * AppPreferences and mirrored in the static notificationTime; picking a new time stores it and
 * reschedules the alarm through AlarmScheduler. Between onResume and onPause the fragment listens
 * for preference changes, scheduling or cancelling the alarm when notifications are toggled and
 * applying night mode when that switch changes. The static fields are filled by
 * onCreatePreferences, which must run before showTimePicker or any click handler uses them.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static and set in onCreatePreferences; inside onSharedPreferenceChanged, the parameter of
     * the same name hides it.
     */
    private static SharedPreferences sharedPreferences;
    private static AppPreferences prefsManager;

    /**
     * Looked up in onCreatePreferences; the time-set callback and onSharedPreferenceChanged skip
     * their updates to it while it is null.
     */
    private static Preference reminderPreference;
    /**
     * Written here as two-digit "HH:mm", because both parsers split on ':' and take two minute
     * characters.
     */
    private static String notificationTime = "08:00";
    /**
     * Taken from the fragment in onCreatePreferences so that the static showTimePicker and the
     * privacy dialog can inflate layouts.
     */
    private static LayoutInflater inflater;

    /**
     * Values below 10 get a leading zero: 7 gives "07", while 15 gives "15".
     */
    public static String padWithZero(int no) {
        return no < 10 ? "0" + no : String.valueOf(no);
    }

    /**
     * The annotation quiets the API-level lint check for getLocales; the runtime check below keeps
     * older devices on config.locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Context con) {
        int api = Build.VERSION.SDK_INT;
        Locale locale;
        Resources resources = con.getResources();
        Configuration config = resources.getConfiguration();

        if (api >= 24) {
            // On API 24 and up this takes the first entry of the user's locale list.
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }

        return locale;
    }

    /**
     * Parses the unpadded "H:m" text with pattern HH:mm and reformats it as HH:mm a, giving
     * 24-hour digits plus the AM/PM marker: hour 20 and minute 5 give "20:5", then "20:05 PM" in
     * an English locale. Returns an empty string if parsing fails.
     */
    public static String formatTime(int hour, int minutes, Context context) {
        String timeSet = "";
        String time = hour + ":" + minutes;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", getLocale(context));
            Date parsedDate = sdf.parse(time);
            sdf.applyPattern("HH:mm a");
            timeSet = sdf.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeSet;
    }

    /**
     * Opens a 24-hour time picker starting at the given time. On confirm it stores the padded time
     * in notificationTime and AppPreferences, updates the reminder summary, shows a toast and
     * reschedules the daily alarm. It needs inflater and prefsManager already set by
     * onCreatePreferences.
     */
    public static void showTimePicker(int hours, int minutes, final Context context) {
        // Inflate the dialog title
        View dialogTitle = inflater.inflate(R.layout.timepicker_header, null);

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.DialogTheme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker arg0, int hour, int minute) {
                        AppUtils.logDebug("onTimeSet: hour " + hour + ":" + minute);
                        // Padded so the stored text parses back later: hour 9 and minute 5 become
                        // "09:05".
                        notificationTime = padWithZero(hour) + ":" + padWithZero(minute);
                        AppUtils.logDebug("onTimeSet:  " + notificationTime);

                        if (reminderPreference != null) {
                            // The summary uses formatTime here, while onCreatePreferences shows
                            // the raw stored text.
                            reminderPreference.setSummary(formatTime(hour, minute, context));
                        }

                        // This is the same key that onCreatePreferences reads the time from.
                        prefsManager.putString("KEY_NOTIFICATION_DATE_TIME", notificationTime);
                        AppUtils.showStyledToast(context, "Daily notification set at " + notificationTime, Toast.LENGTH_SHORT);

                        //reschedule alarm
                        AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hour,minute);
                    }
                }, hours, minutes, true);

        timePickerDialog.show();
    }

    /**
     * Registering here and unregistering in onPause means preference changes are handled only
     * while the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Every lookup and listener sits in one try block, so a missing preference or a failed cast
     * logs the exception and leaves all later preferences unwired.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.pref_main, rootKey);

        try {
            // The static helpers are set first, because the click handlers and showTimePicker
            // below depend on them.
            inflater = getLayoutInflater();
            prefsManager = AppPreferences.getInstance(getActivity());
            notificationTime = prefsManager.getString("KEY_NOTIFICATION_DATE_TIME", "08:00");

            // sharedPreferences for the boolean preferences
            sharedPreferences = getPreferenceManager().getSharedPreferences();

            // ****************** enable disable notification switch ******************/
            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            reminderPreference.setSummary(notificationTime);
            // Defaults to true when the switch was never saved.
            final boolean isNotificationEnabled = sharedPreferences.getBoolean(getString(R.string.key_notification_enable), true);
            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            // The reminder row is greyed out while notifications are off.
            reminderPreference.setEnabled(isNotificationEnabled);

            Preference sendFeedbackButton = findPreference(getString(R.string.key_send_feedback));
            sendFeedbackButton.setOnPreferenceClickListener
                    (new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppUtils.sendFeedbackEmail(getActivity());
                            return true;

                        }
                    });

            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            reminderPreference.setOnPreferenceClickListener
                    (new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Parses the stored time: "08:30" splits into "08" and "30", giving 8
                            // and 30; substring(0, 2) needs at least two minute characters.
                            String[] mins = notificationTime.split(":");
                            int hours = Integer.parseInt(mins[0]);
                            int minutes = Integer.parseInt(mins[1].substring(0, 2));

                            SettingsFragment.showTimePicker(hours, minutes, getActivity());

                            AppUtils.logDebug("isNotificationEnabled : " + isNotificationEnabled);
                            // isNotificationEnabled is the value captured when the screen was
                            // built, not the current state of the switch.
                            if (!isNotificationEnabled) {

                                findPreference(getString(R.string.key_notification_enable)).setEnabled(true);

                                prefsManager.putBoolean
                                        (getString(R.string.key_notification_enable), true);
                            }
                            return true;
                        }
                    });

            Preference myPref = findPreference(getString(R.string.key_credit_quality));
            myPref.setOnPreferenceClickListener
                    (new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent intent = new Intent(getActivity(), CreditsActivity.class);
                            startActivity(intent);
                            return true;
                        }
                    });

            myPref = findPreference(getString(R.string.key_privacy_policy));
            myPref.setOnPreferenceClickListener
                    (new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // opening custom dialog for privacy policy
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                            // A null root is used because the dialog receives the view through
                            // setView.
                            View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
                            dialogBuilder.setView(dialogView);
                            final AlertDialog dialog = dialogBuilder.create();

                            // Size and gravity are set before show so the dialog opens centred at
                            // its content size.
                            Window window = dialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.CENTER);

                            Button okButton = dialogView.findViewById(R.id.dialog_privacy_policy_ok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            return true;
                        }
                    });

            final SeekBarPreference preference = (SeekBarPreference)
                    findPreference(getString(R.string.key_font_size));
            // The font slider runs from 0 to 5, and AppUtils.getFontSize turns the step into the
            // summary text.
            preference.setMax(5);
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    int val = (Integer) newValue;
                    AppUtils.logDebug("font size: " + val);
                    // setValue stores the value and the summary is updated by hand; returning
                    // false stops the preference framework from applying the same change again.
                    preference.setValue(val);
                    preference.setSummary("Font size - " + AppUtils.getFontSize(val));
                    return false;
                }
            });

            // get font size from sharedPreferences and set the summary
            int fontPercent = sharedPreferences.getInt
                    (getString(R.string.key_font_size), 0);
            preference.setSummary("Font size - " + AppUtils.getFontSize(fontPercent));

            // Both rates default to 100 when nothing is stored.
            int speechRate = sharedPreferences.getInt
                    (getString(R.string.key_Speech_Rate), 100);

            int pitchRate = sharedPreferences.getInt
                    (getString(R.string.key_Pitch_Rate), 100);

            final SeekBarPreference preference1 = (SeekBarPreference)
                    findPreference(getString(R.string.key_Speech_Rate));
            // The speech rate and pitch sliders run from 0 to 200 (0.0 to 2.0), 100 being normal.
            preference1.setMax(200);
            preference1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int val = (Integer) newValue;
                    // Follows the same pattern as the font slider: store the value, update the
                    // summary, return false.
                    preference1.setValue(val);
                    preference1.setSummary("Speech rate - " + AppUtils.formatRating(val));

                    return false;
                }
            });

            final SeekBarPreference preference2 = (SeekBarPreference)
                    findPreference(getString(R.string.key_Pitch_Rate));
            preference2.setMax(200);
            preference2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int val = (Integer) newValue;
                    preference2.setValue(val);
                    preference2.setSummary("Pitch - " + AppUtils.formatRating(val));
                    return false;
                }
            });

            // Shows the stored rates before the user moves either slider.
            preference1.setSummary("Speech rate - " + AppUtils.formatRating(speechRate));
            preference2.setSummary("Pitch - " + AppUtils.formatRating(pitchRate));

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Sets the app-wide night mode and recreates the activity so the new theme is applied; the
     * toast appears only when switching it on. A parent activity, which exists only when this
     * activity is embedded in another, is recreated as well.
     */
    public void applyNightMode(boolean enableNightMode) {
        int mode = AppCompatDelegate.MODE_NIGHT_NO;
        if (enableNightMode) {
            AppUtils.showStyledToast(getActivity(), "Night Mode Activated", Toast.LENGTH_SHORT);
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
        getActivity().recreate();
        if (getActivity() != null && getActivity().getParent() != null) {
            getActivity().getParent().recreate();
        }
    }

    /**
     * Reacts only to the notification and night-mode keys; all other changes are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getString(R.string.key_notification_enable).equals(key)) {
            // A missing value counts as disabled.
            boolean isEnabled = sharedPreferences.getBoolean(key, false);
            AppUtils.logDebug("onSharedPreferenceChanged: " + isEnabled);
            // While reminderPreference is null, neither scheduling nor cancelling happens.
            if (reminderPreference != null) {
                if (isEnabled) {
                    reminderPreference.setEnabled(true);
                    AppUtils.logDebug("onSharedPreferenceChanged: " + notificationTime);
                    // Reuses the last time picked or loaded, in the same "HH:mm" form that the
                    // click handler parses.
                    String[] mins = notificationTime.split(":");
                    int hours = Integer.parseInt(mins[0]);
                    int minutes = Integer.parseInt(mins[1].substring(0, 2));

                    AlarmScheduler.scheduleAlarm(getActivity(), AlarmReceiver.class,
                            hours, minutes);
                } else {
                    reminderPreference.setEnabled(false);
                    // Turning notifications off cancels the pending alarm for AlarmReceiver.
                    AlarmScheduler.cancelAlarm(getActivity(), AlarmReceiver.class);
                }
            }
        } else if (getString(R.string.key_Night_Mode).equals(key)) {
            boolean isEnabled = sharedPreferences.getBoolean(key, false);
            AppUtils.logDebug("onSharedPreferenceChanged key_Night_Mode: " + isEnabled);
            applyNightMode(isEnabled);
        }
    }

    /**
     * Pairs with the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
