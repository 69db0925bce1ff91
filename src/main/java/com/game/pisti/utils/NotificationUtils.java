/*
 * Builds and posts a notification that opens a given intent when tapped, and separately checks
 * whether the app has a foreground process. Posting needs the Context constructor, because
 * showNotificationMessage reads mContext throughout and the no-argument constructor leaves it
 * null. Every post uses the same notification id, so a new message replaces the one already shown
 * rather than adding another.
 */
package com.game.pisti.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.game.pisti.R;

import java.util.List;

public class NotificationUtils {

    private String TAG = NotificationUtils.class.getSimpleName();

    public static final int NOTIFICATION_ID = 100;
    private static final String CHANNEL_ID = "pisti";

    private Context mContext;

    public NotificationUtils() {

    }

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, Intent intent) {

        // A null or empty message returns before anything is built, so nothing is posted.
        if (TextUtils.isEmpty(message))
            return;

        final int icon = R.drawable.pisti;

        // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels the previous pending
        // intent and creates a new one carrying this intent. FLAG_IMMUTABLE stops whoever receives
        // it from altering the intent.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        final Notification notification;
        // setWhen(0) sets the notification's timestamp to time zero rather than to the moment it
        // is posted.
        notification = mBuilder.setSmallIcon(R.drawable.pisti).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(inboxStyle)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .setContentText(message)
                .build();

        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only in an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every post, and creating a channel whose id already exists does not add
            // a second channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    // Uygulamanın ön planda çalışan bir süreci yoksa true döner
    public static boolean isAppIsInBackground(Context context) {

        // The method starts from "in background" and clears the flag only on a positive match.
        boolean isInBackground = true;

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        // Only processes at IMPORTANCE_FOREGROUND are examined. A match is any package in such a
        // process that equals this app's package name, and scanning continues after a match
        // without changing the result.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }
}
