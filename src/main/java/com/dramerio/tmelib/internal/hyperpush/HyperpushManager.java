/*
 * Keeps a chain of daily local notifications going. scheduleNextNotification books a job tagged
 * JOB_TAG for a day ahead, and handleNextNotification posts the notification and books the next
 * job. TmeLib.initialize starts the chain when no job with that tag is pending.
 */
package com.dramerio.tmelib.internal.hyperpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeLib;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

/**
 * Local notifications that bring the player back: one a day, each scheduled by the one before.
 */
public class HyperpushManager {

    public static final String JOB_TAG = "tme-hyperpush-next-notification";
    private static final String CHANNEL_ID = "tme-hyperpush";
    /**
     * One fixed id, so a new notification replaces the one still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 7301;

    @SuppressLint("StaticFieldLeak")
    private static HyperpushManager instance;
    private final Context context;

    private HyperpushManager(Context context) {
        this.context = context;
    }

    /**
     * The manager of the application context that TmeLib.initialize keeps.
     */
    public static synchronized HyperpushManager getInstance() {
        // Rebuilt when TmeLib's context has changed since the last call, so posting uses the
        // context TmeLib now holds.
        if (instance == null || instance.context != TmeLib.getContext()) {
            instance = new HyperpushManager(TmeLib.getContext());
        }
        return instance;
    }

    /**
     * Posts the next notification, which opens the app's launch activity, and schedules the one
     * after it.
     */
    public void handleNextNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0; creating one whose id already exists makes no second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tme_hyperpush_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent carrying
        // the newest launch intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An app icon id of 0 falls back to the platform star drawable, because a notification
        // needs a small icon.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.star_on)
                .setContentTitle(context.getString(R.string.tme_hyperpush_title))
                .setContentText(context.getString(R.string.tme_hyperpush_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        // Scheduled after notify, so each posted notification books the one that follows.
        scheduleNextNotification();
    }

    /**
     * Schedules the job that posts the next notification, a day from now.
     */
    public void scheduleNextNotification() {
        // The exact delay is one day, 86,400,000 ms from the call.
        new JobRequest.Builder(JOB_TAG)
                .setExact(TimeUnit.DAYS.toMillis(1))
                .build()
                .schedule();
    }
}
