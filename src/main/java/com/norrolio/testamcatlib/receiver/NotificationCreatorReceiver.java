/*
 * Posts a high-priority, alarm-category notification that leads into PauseAndResumeActivity
 * whenever the receiver fires, and offers a static helper to remove it. onReceive always passes
 * DEFAULT_NOTIFY_ID. It calls createOreoNotification on API 26 and later, where a channel must
 * exist before posting, and createOtherNotification below that. Both builders attach the same
 * three pending intents: a content intent built through a TaskStackBuilder, and Snooze and Resume
 * buttons. Those buttons open the same activity with the actions ACTION_SNOOZE and ACTION_RESUME.
 * Texts come from CommonUtils.findString, which is given a key and a resource id.
 */
package com.norrolio.testamcatlib.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.activity.PauseAndResumeActivity;
import com.norrolio.testamcatlib.utils.CommonUtils;

public class NotificationCreatorReceiver extends BroadcastReceiver {

    /**
     * Callers of cancelNotification must pass this same id to remove the notification that
     * onReceive posts.
     */
    public static final int DEFAULT_NOTIFY_ID = 1;
    /**
     * The builder and the channel both use this id, so they must stay equal; on API 26 and later a
     * notification posted to a channel that was never created is not shown.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "01";
    private static final CharSequence NOTIFICATION_CHANNEL_NAME = "Resume";

    public NotificationCreatorReceiver() {
    }

    /**
     * helper method to remove the notification
     */
    public static void cancelNotification(Context context, int notifyId) {
        // Cancelling an id that is not currently shown has no effect.
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(notifyId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AMLog.d("Timer Notification create event");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createOreoNotification(context, DEFAULT_NOTIFY_ID);
        } else {
            createOtherNotification(context, DEFAULT_NOTIFY_ID);
        }
    }

    private void createOtherNotification(Context context, int notificationId) {
        // The single-argument builder carries no channel id, which works only because this path
        // runs below API 26.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_small_notification)
                .setContentTitle(CommonUtils.findString("title_amcat", R.string.title_amcat))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_large_notification));
        String notificationMsg = CommonUtils.findString("label_notification_msg", R.string.label_notification_msg);
        mBuilder.setContentText(notificationMsg);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Below API 26, priority rather than channel importance sets how prominently the
        // notification is shown.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);

        Intent resultIntent = new Intent(context.getApplicationContext(), PauseAndResumeActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. Combined with
        // CLEAR_TASK, it wipes any existing task so the activity opens on a fresh stack.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        // Adds the back stack for the Intent (but not the Intent itself)
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(PauseAndResumeActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras
        // instead of creating another one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent resumeIntent = new Intent(context.getApplicationContext(), PauseAndResumeActivity.class);
        resumeIntent.setAction("ACTION_RESUME");
        Intent snoozeIntent = new Intent(context.getApplicationContext(), PauseAndResumeActivity.class);
        snoozeIntent.setAction("ACTION_SNOOZE");

        // The request codes and actions differ from each other and from the content intent.
        // Because of that, the system keeps three separate PendingIntents instead of merging them
        // into one.
        PendingIntent resumePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1031, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent snoozePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1041, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Buttons appear in the order they are added, so Snooze shows before Resume.
        mBuilder.addAction(0, CommonUtils.findString("action_snooze", R.string.action_snooze), snoozePendingIntent);
        mBuilder.addAction(0, CommonUtils.findString("action_resume", R.string.action_resume), resumePendingIntent);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL on the built notification makes a tap on its content dismiss it.
        notification.flags |= (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
        mNM.notify(notificationId, notification);
    }

    @TargetApi(26)
    public void createOreoNotification(Context context, int notifyId) {
        Intent resultIntent = new Intent(context.getApplicationContext(), PauseAndResumeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        // Adds the back stack for the Intent (but not the Intent itself)
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(PauseAndResumeActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent resumeIntent = new Intent(context.getApplicationContext(), PauseAndResumeActivity.class);
        resumeIntent.setAction("ACTION_RESUME");
        Intent snoozeIntent = new Intent(context.getApplicationContext(), PauseAndResumeActivity.class);
        snoozeIntent.setAction("ACTION_SNOOZE");

        PendingIntent resumePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1031, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent snoozePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1041, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_small_notification)
                .setContentTitle(CommonUtils.findString("title_amcat", R.string.title_amcat))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_large_notification))
                .setContentText(CommonUtils.findString("label_notification_msg", R.string.label_notification_msg))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .addAction(0, CommonUtils.findString("action_snooze", R.string.action_snooze), snoozePendingIntent)
                .addAction(0, CommonUtils.findString("action_resume", R.string.action_resume), resumePendingIntent)
                .setContentIntent(resultPendingIntent)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Keeps NotificationChannel, which exists only from API 26, off older devices if this
        // public method is called there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, lights or
            // vibration. Edits made here therefore reach only users who never had the channel.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values alternate off and on durations in milliseconds, starting with a wait
            // before the first vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // The channel must be registered before notify, or the post is dropped on API 26 and
            // later.
            mNM.createNotificationChannel(notificationChannel);
        }
        Notification notification = notificationBuilder.build();
        notification.flags |= (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);
        // Posting again with the same id replaces the earlier notification rather than adding a
        // second one.
        mNM.notify(notifyId, notification);
        AMLog.d("Timer Notification post event");
    }
}
