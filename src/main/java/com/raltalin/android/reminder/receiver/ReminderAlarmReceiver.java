/*
 * Fires when a scheduled reminder alarm arrives. It only acts when the user is logged in with
 * Facebook. It posts a notification whose tap opens TestAlarmSplashActivity with the reminder's
 * extras. It also opens that same activity at once, with an extra flag marking it as an alarm
 * launch. Then it reports the reminder as completed to the server. The public string constants are
 * intent extra keys shared with NotificationFeedbackService and ReminderBootReceiver, so a key
 * must stay identical on the sending and reading sides.
 */
package com.raltalin.android.reminder.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.TestAlarmSplashActivity;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.ReminderDTO;

import java.util.Random;

public class ReminderAlarmReceiver extends BroadcastReceiver {
	public static String NOTIFICATION_ID = "notification-id";

	public static String NOTIFICATION = "notification";
	public static String REMINDER_ID = "REMINDER_ID";
	public static String REMIND_BY = "REMINDBY";
	public static String REMIND_ON = "REMIND_ON";
	public static String REMIND_TODO = "REMIND_TODO";
	public static String REMINDBY_FBID = "REMINDBY_FBID";
	public static String REMINDER_ALARM = "REMINDER_ALARM";
	/**
	 * Carries ACCEPTED or REJECTED to NotificationFeedbackService.
	 */
	public static String REMINDER_ACTION_TYPE = "REMINDER_ACTION_TYPE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// AppCache is initialised here because a broadcast can arrive before any activity has set
		// it up. The login check depends on it.
		AppCache.init(context);
		// When not logged in, the alarm is dropped: no notification, no activity and no server
		// call.
		if (AppCache.isFacebookLogin()) {
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent backgroundReminderIntent = new Intent(context,
					TestAlarmSplashActivity.class);
			backgroundReminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			backgroundReminderIntent.putExtra(REMIND_BY,
					intent.getStringExtra(REMIND_BY));
			backgroundReminderIntent.putExtra(REMIND_ON,
					intent.getStringExtra(REMIND_ON));
			backgroundReminderIntent.putExtra(REMIND_TODO,
					intent.getStringExtra(REMIND_TODO));
			// A missing reminder id becomes 0, and that 0 is also what gets sent to
			// completeReminder below.
			backgroundReminderIntent.putExtra(REMINDER_ID,
					intent.getLongExtra(REMINDER_ID, 0));
			backgroundReminderIntent.putExtra(REMINDBY_FBID,
					intent.getStringExtra(REMINDBY_FBID));
			// A random request code in 0 to 998,998 keeps this PendingIntent apart from earlier
			// ones for the same activity. Otherwise the system could hand back an older one with
			// stale extras. FLAG_ONE_SHOT lets it be used once.
			Random rand = new Random();
			int pendingIntentResultCode = rand.nextInt(999999);

			PendingIntent contentIntent = PendingIntent.getActivity(context,
					pendingIntentResultCode, backgroundReminderIntent,
					PendingIntent.FLAG_ONE_SHOT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_notification_icon)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									context.getResources(),
									R.mipmap.ic_launcher))
					.setContentTitle(
							String.format(
									context.getString(R.string.reminder_alarm_receiver_person_remind),
									intent.getStringExtra(REMIND_BY)))
					.setContentText(intent.getStringExtra(REMIND_TODO))
					.setAutoCancel(true)
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(intent
											.getStringExtra(REMIND_TODO)))
					.setSound(alarmSound).setContentIntent(contentIntent);

			NotificationManager mNotifyMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The sender chooses the notification id, defaulting to 0. Posting again with the same
			// id replaces the earlier notification instead of adding one.
			int mNotificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
			mNotifyMgr.notify(mNotificationId, mBuilder.build());

			// The alarm screen is started directly, not only through the notification.
			// REMINDER_ALARM marks this launch apart from a later tap on the notification, which
			// lacks that extra.
			Intent i = new Intent(context, TestAlarmSplashActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
			// context, which is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(REMIND_BY, intent.getStringExtra(REMIND_BY));
			i.putExtra(REMIND_ON, intent.getStringExtra(REMIND_ON));
			i.putExtra(REMIND_TODO, intent.getStringExtra(REMIND_TODO));
			i.putExtra(REMINDER_ID, intent.getLongExtra(REMINDER_ID, 0));
			i.putExtra(REMINDBY_FBID, intent.getStringExtra(REMINDBY_FBID));
			i.putExtra(REMINDER_ALARM, true);
			context.startActivity(i);
			// The reminder is marked complete as soon as the alarm fires. Both callbacks are
			// empty, so a failed request leaves no trace here.
			AppApi.completeReminder(intent.getLongExtra(REMINDER_ID, 0),
					new AppHttpCallback() {
						@Override
						public void onFailure(AppHttpResponse response) {
						}

						@Override
						public void onSuccess(AppHttpResponse response) {

						}
					});
		}

	}

	/**
	 * Builds the same notification as onReceive but from a ReminderDTO instead of intent extras,
	 * with REMIND_ON taken from getRemindAtString(). It needs a non-null createdBy, and it only
	 * builds the notification without posting it.
	 */
	private static Notification getNotification(Context context,
			ReminderDTO reminder) {
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent backgroundReminderIntent = new Intent(context,
				TestAlarmSplashActivity.class);
		backgroundReminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		backgroundReminderIntent.putExtra(REMIND_BY, reminder.createdBy.name);
		backgroundReminderIntent
				.putExtra(REMIND_ON, reminder.getRemindAtString());
		backgroundReminderIntent.putExtra(REMIND_TODO, reminder.message);
		backgroundReminderIntent.putExtra(REMINDER_ID, reminder.id);
		backgroundReminderIntent.putExtra(REMINDBY_FBID, reminder.createdBy.fbId);
		Random rand = new Random();
		int pendingIntentResultCode = rand.nextInt(999999);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				pendingIntentResultCode, backgroundReminderIntent,
				PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.mipmap.ic_launcher))
				.setContentTitle(
						String.format(context
								.getString(R.string.reminder_alarm_receiver_person_remind),
								reminder.createdBy.name))
				.setContentText(reminder.message).setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(reminder.message))
				.setSound(alarmSound).setContentIntent(contentIntent);
		return mBuilder.build();
	}
}
