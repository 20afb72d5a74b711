/*
 * Runs once per start. onCreate loads the preference key and, from Android O, registers the
 * notification channel. onStartCommand first puts the service in the foreground with a bare
 * placeholder notification, then asks QuoteRepository for a random unread quote. The result comes
 * back through MainThreadDispatcher, and only there is the story notification posted, the database
 * closed and the service stopped, so the service stays alive while the query runs.
 */
package com.galnonia.secretsofsuccess.scheduling;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galnonia.secretsofsuccess.R;
import com.galnonia.secretsofsuccess.activities.DetailActivity;
import com.galnonia.secretsofsuccess.database.QuoteRepository;
import com.galnonia.secretsofsuccess.dispatch.MainThreadDispatcher;
import com.galnonia.secretsofsuccess.model.Quote;
import com.galnonia.secretsofsuccess.support.AppPreferences;

import java.util.ArrayList;

/**
 * Started by AlarmReceiver as a foreground service: posts a notification of one random unread
 * story (nothing when none is left), then stops itself. A tap on it opens the story in
 * DetailActivity.
 */
public class SchedulingService extends Service {
    static final String CHANNEL_ID = "daily_notification";
    /**
     * Kept apart from FOREGROUND_ID so that stopForeground(true), which removes the placeholder,
     * leaves the story notification showing; a later story reuses this id and replaces the earlier
     * one.
     */
    static final int NOTIFICATION_ID = 1;
    static final int FOREGROUND_ID = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called before onStartCommand builds the repository; DatabaseMaker makes the same call
        // before it writes rows through QuoteRepository.
        AppPreferences.getInstance(this).decodeKey(this);
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so startForeground must follow within seconds.
        startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(getString(R.string.app_name))
                .build());

        final QuoteRepository repository = new QuoteRepository(this);
        repository.getRandomUnreadQuote(new MainThreadDispatcher<ArrayList<Quote>>() {
            @Override
            protected void onResult(ArrayList<Quote> result) {
                // An empty list means no unread story is left: nothing is posted, but the database
                // is still closed and the service stopped.
                if (!result.isEmpty())
                    showNotification(result.get(0));
                repository.closeDatabase();
                stopForeground(true);
                stopSelf();
            }
        });
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    void showNotification(Quote quote) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("STORY_POS", 0);
        intent.putExtra("STORY_DESCRIPTION", quote.getDescription());
        intent.putExtra("STORY_TITLE", quote.getTitle());
        // Ids travel as strings, category id included; STORY_POS is always 0 here, and FROM marks
        // the notification as where the screen was opened from.
        intent.putExtra("STORY_ID", String.valueOf(quote.getId()));
        intent.putExtra("STORY_CAT_ID", String.valueOf(quote.getCategoryId()));
        intent.putExtra("STORY_READ", quote.getRead());
        intent.putExtra("STORY_FAVOURITE", quote.getFavourite());
        intent.putExtra("FROM", "NOTIFICATION");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with this story's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(quote.getTitle())
                .setContentText(quote.getDescription())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(quote.getDescription()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
