package com;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mobile.number.locator.phone.gps.map.R;

import mobile.number.locator.ui.CallBlockerActivity;

/**
 * The app's two notifications: the phone state service's foreground notification, and the one
 * telling that a call was blocked, which opens the blocker's log tab.
 */
public class NotificationHelper {
    /** Id of the foreground notification, as the screens post it below Android O. */
    public static final int FOREGROUND_ID = 742;
    /**
     * Also the PendingIntent request code, so each new blocked-call notification replaces the last
     * one and its intent.
     */
    private static final int BLOCKED_ID = 743;
    private static final String CHANNEL_ID = "phone_state";

    public static void show(Context context, String title, String text) {
        CommonUtils.showForegroundNotification(context, FOREGROUND_ID, title, text);
    }

    /** Builds a notification on the app's channel, which is made on first use from Android O. */
    public static Notification build(Context context, String title, String text, PendingIntent contentIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that exists keeps it and may only update its name. Low importance
            // shows without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager(context).createNotificationChannel(channel);
        }
        // Taps clear the notification only when it opens something; the foreground one has no
        // intent and stays.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(contentIntent != null)
                .build();
    }

    /** Tells that a call from the number was blocked; a tap opens the block logs. */
    public static void showBlocked(Context context, String number) {
        Intent intent = new Intent(context, CallBlockerActivity.class);
        // Tab 1 is the block log tab.
        intent.putExtra(CallBlockerActivity.EXTRA_TAB_ITEM, 1);
        // Needed because the activity is started from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // UPDATE_CURRENT puts the new extras into an existing intent. From Android 12, mutability
        // must be stated.
        PendingIntent pending = PendingIntent.getActivity(context, BLOCKED_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager(context).notify(BLOCKED_ID, build(context, context.getString(R.string.call_blocked), number, pending));
    }

    /** Clears the blocked-call notification. */
    public static void cancel(Context context) {
        manager(context).cancel(BLOCKED_ID);
    }

    static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
