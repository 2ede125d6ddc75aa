/*
 * Schedules device alarms for reminders that other users create, and confirms them to the server.
 * processNewReminder first purges inactive cached reminders, then calls setReminder. Only when an
 * alarm was set and the reminder is not yet ACCEPTED does it mark it accepted, cache it and notify
 * the server. setReminder builds a broadcast to ReminderAlarmReceiver that carries a ready-made
 * notification and the reminder's details. It arms the alarm against elapsed real time, so
 * wall-clock changes made after scheduling do not move it.
 */
package com.raltalin.android.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.ReminderDTO;
import com.raltalin.android.reminder.receiver.ReminderAlarmReceiver;

import java.util.Date;
import java.util.Random;

public class ReminderManager {

    public static void processNewReminder(Context context, ReminderDTO reminderDTO) {
        AppCache.purgeInactiveReminder();
        boolean success = setReminder(context, reminderDTO);
        if(success) {
            // Acceptance happens once: a reminder that is already accepted is scheduled again but
            // not saved or sent again.
            if(!"ACCEPTED".equalsIgnoreCase(reminderDTO.getOwnReminderStatus())) {
                // The status is set before caching, so the stored copy already reads ACCEPTED
                // whatever the server call returns.
                reminderDTO.setOwnReminderStatus("ACCEPTED");
                AppCache.saveNewReminder(reminderDTO);
                AppApi.acceptReminder(reminderDTO.id, new AppHttpCallback() {
                    @Override
                    public void onSuccess(AppHttpResponse response) {
                        Util.log("MORGAN response = " + response.getMessage());
                    }

                    @Override
                    public void onFailure(AppHttpResponse response) {
                        Util.log("MORGAN failed response = " + response.getMessage());
                    }
                });
            }
        }
    }

    public static boolean setReminder(Context context, ReminderDTO reminderDTO) {
        // Stays false for the user's own reminders and for times already past, which
        // processNewReminder treats as nothing to accept.
        boolean schedule = false;
        // Don't remind if you create the reminder!!!
        if(reminderDTO.createdBy.id != AppCache.getOwnID()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, ReminderAlarmReceiver.class);
            int rndnumb = new Random().nextInt(999999);
            // The random value, from 0 to 999998, goes to the receiver as the notification id.
            notificationIntent.putExtra(ReminderAlarmReceiver.NOTIFICATION_ID, rndnumb);
            notificationIntent.putExtra(ReminderAlarmReceiver.NOTIFICATION, getNotification(context, reminderDTO));
            notificationIntent.putExtra(ReminderAlarmReceiver.REMIND_BY, reminderDTO.createdBy.name);
            notificationIntent.putExtra(ReminderAlarmReceiver.REMIND_ON, reminderDTO.getRemindAtString());
            notificationIntent.putExtra(ReminderAlarmReceiver.REMINDER_ID, reminderDTO.id);
            notificationIntent.putExtra(ReminderAlarmReceiver.REMIND_TODO, reminderDTO.message);
            notificationIntent.putExtra(ReminderAlarmReceiver.REMINDBY_FBID, reminderDTO.createdBy.fbId);
            // The request code is the reminder id cast to int, and FLAG_UPDATE_CURRENT replaces
            // the extras of a matching intent, so scheduling the same reminder again replaces its
            // pending alarm instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminderDTO.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Delay from now until remindAt; a time already past gives a negative value, so no
            // alarm is set.
            long futureInMillis = getTimeDifferentInMs(reminderDTO.remindAt);
            if (futureInMillis >= 0) {
                // Turns the delay into an elapsed-realtime deadline: a remindAt 90 000 ms ahead
                // with elapsedRealtime at 5 000 000 arms the alarm at 5 090 000.
                futureInMillis += SystemClock.elapsedRealtime();
                Util.log("** MORGAN Set reminder at " + reminderDTO.remindAt);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
                schedule = true;
            }
        }
        return schedule;
    }

    private static Notification getNotification(Context context, ReminderDTO reminderDTO) {
        NotificationCompat.Builder builder;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Tapping the notification opens AlarmSplashActivity with the same reminder details the
        // receiver gets.
        Intent notificationOpenIntent = new Intent(context, AlarmSplashActivity.class);
        notificationOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationOpenIntent.putExtra(ReminderAlarmReceiver.REMIND_BY, reminderDTO.createdBy.name);
        notificationOpenIntent.putExtra(ReminderAlarmReceiver.REMIND_ON, reminderDTO.getRemindAtString());
        notificationOpenIntent.putExtra(ReminderAlarmReceiver.REMIND_TODO, reminderDTO.message);
        notificationOpenIntent.putExtra(ReminderAlarmReceiver.REMINDER_ID, reminderDTO.id);
        notificationOpenIntent.putExtra(ReminderAlarmReceiver.REMINDBY_FBID, reminderDTO.createdBy.fbId);
        int rndnumb = new Random().nextInt(999999);
        // A fresh random request code gives each notification its own tap intent, and
        // FLAG_ONE_SHOT lets that intent be used once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, rndnumb, notificationOpenIntent, PendingIntent.FLAG_ONE_SHOT);

        // The title puts the creator's name into the alarm_notification string, and BigTextStyle
        // shows the full message when the notification is expanded.
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(String.format(context.getString(R.string.alarm_notification), reminderDTO.createdBy.name))
                .setContentText(reminderDTO.message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderDTO.message))
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);
        return builder.build();
    }

    public static long getTimeDifferentInMs(Date targetDate) {
        // Positive when targetDate is still ahead of now, in milliseconds.
        return targetDate.getTime() - (new Date()).getTime();
    }

}
