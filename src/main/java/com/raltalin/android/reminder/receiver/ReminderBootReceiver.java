/*
 * Reloads active reminders when the device finishes booting or when the app broadcasts its own
 * APPSTART action. It asks the server for all active reminders, and if that request fails it uses
 * the JSON cached in AppCache instead. Either list is parsed on a new background thread and
 * handled by the same rule: with auto-accept on, each reminder the user has not rejected goes to
 * ReminderManager.processNewReminder. With auto-accept off, each reminder still in REQUESTED state
 * gets an ongoing notification. That notification's Accept and Reject buttons start
 * NotificationFeedbackService, which cancels it using the same id.
 */
package com.raltalin.android.reminder.receiver;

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
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.ReminderManager;
import com.raltalin.android.reminder.SplashScreenActivity;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.ReminderDTO;

import java.util.ArrayList;
import java.util.Random;

public class ReminderBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Only these two actions are handled, and any other broadcast is ignored. A broadcast with
		// no action would throw here.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equals(
						"com.raltalin.android.reminder.receiver.action.APPSTART")) {
			// AppCache must be ready before it is read in the callbacks and before the API call.
			AppCache.init(context);
			AppHttpCallback httpCallback = new AppHttpCallback() {
				@Override
				public void onFailure(final AppHttpResponse response) {
					// Fall back to the cached list of active reminders
					if (AppCache.getActiveReminderJSON() != null) {
						// Parsing and scheduling run on a new thread, not on the thread that
						// delivered the callback.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								DTOParser dto = DTOParser
										.parse(AppCache.getActiveReminderJSON());
								if (dto.isSuccess) {
									ArrayList<ReminderDTO> reminders = dto
											.result(ReminderDTO.class);
									for (ReminderDTO reminder : reminders) {
										// The setting is read again for each reminder, so a change
										// mid-loop affects the remaining reminders.
										if (AppCache.isAutoAcceptReminder()) {
											// A null own status counts as not rejected, so it is
											// processed. For example, ACCEPTED and null are
											// processed, while REJECTED in any letter case is
											// skipped.
											if (!"REJECTED"
													.equalsIgnoreCase(reminder
															.getOwnReminderStatus()))
												ReminderManager
														.processNewReminder(
																context,
																reminder);
										} else {
											// Only an explicit REQUESTED status gets a
											// notification. Reminders that are accepted, rejected
											// or without an own entry are skipped in this mode.
											if ("REQUESTED"
													.equalsIgnoreCase(reminder
															.getOwnReminderStatus())) {
												sendNonAutoAcceptNotification(
														reminder, context);
											}
										}
									}
								}
							}
						});
						thread.start();
					}
				}

				@Override
				public void onSuccess(final AppHttpResponse response) {
					Util.log("KIRA retrieveAllActiveReminder response = "
							+ response.getMessage());
					// The message is read once on the callback thread and the background thread
					// uses that copy.
					final String responseMessage = response.getMessage();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							DTOParser dto = DTOParser.parse(responseMessage);
							// If parsing does not succeed, the response is dropped, and the cache
							// fallback is not tried either.
							if (dto.isSuccess) {
								ArrayList<ReminderDTO> reminders = dto
										.result(ReminderDTO.class);
								for (ReminderDTO reminder : reminders) {
									if (AppCache.isAutoAcceptReminder()) {
										if (!"REJECTED"
												.equalsIgnoreCase(reminder
														.getOwnReminderStatus()))
											ReminderManager.processNewReminder(
													context, reminder);
									} else {
										if ("REQUESTED".equalsIgnoreCase(reminder
												.getOwnReminderStatus())) {
											sendNonAutoAcceptNotification(
													reminder, context);
										}
									}
								}
							}
						}
					});
					thread.start();
				}
			};
			// The call returns at once. All the work above happens later in the callbacks, after
			// onReceive has returned.
			AppApi.retrieveAllActiveReminder(httpCallback);
		}
	}

	/**
	 * Posts an ongoing request notification for one reminder. Tapping it opens
	 * SplashScreenActivity, and its two buttons start NotificationFeedbackService with ACCEPTED or
	 * REJECTED.
	 */
	private void sendNonAutoAcceptNotification(ReminderDTO reminder, Context context) {
		Intent backgroundReminderIntent = new Intent(context, SplashScreenActivity.class);
		// The remind time is shown as day, short month name, year and a 12-hour time with an AM/PM
		// marker.
		String reminderAtDate = Util.getFormattedDate(reminder.remindAt,
				"dd MMM yyyy h:mm a");
		// The text reads: creator name, request phrase, reminder text, "on" phrase, date. The
		// accept suffix is appended with no space, so any spacing must come from that string
		// resource.
		String message = reminder.createdBy.name
				+ " "
				+ context.getString(R.string.gcm_request_reminder_msg)
				+ " " + reminder.message
				+ " "
				+ context.getString(R.string.gcm_reminder_msg_on)
				+ " "
				+ reminderAtDate
				+ context
						.getString(R.string.gcm_request_reminder_msg_accept);
		backgroundReminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(999999),
				backgroundReminderIntent, PendingIntent.FLAG_ONE_SHOT);
		Random rand = new Random();
		// Accept and Reject need separate request codes. PendingIntents for the same service
		// differ only by request code, not by extras, so with one shared code FLAG_UPDATE_CURRENT
		// would give both buttons the extras written last.
		int pendingIntentServiceAcceptResultCode = rand.nextInt(999999);
		int pendingIntentServiceRejectResultCode = rand.nextInt(999999);
		// The reminder id, cast to int, becomes the notification id. The service gets it back
		// through NOTIFICATION_ID to cancel this notification, and a reminder id above
		// Integer.MAX_VALUE wraps when cast.
		int mNotificationId = (int) reminder.id;
		Intent intentServiceAccept = new Intent(context,
				NotificationFeedbackService.class);
		intentServiceAccept.putExtra(ReminderAlarmReceiver.REMINDER_ID,
				reminder.id);
		intentServiceAccept
				.putExtra(ReminderAlarmReceiver.REMINDER_ACTION_TYPE, "ACCEPTED");
		intentServiceAccept.putExtra(ReminderAlarmReceiver.NOTIFICATION_ID,
				mNotificationId);
		PendingIntent pIntentServiceAccept = PendingIntent
				.getService(
						context, pendingIntentServiceAcceptResultCode,
						intentServiceAccept,
						PendingIntent.FLAG_UPDATE_CURRENT);

		Intent intentServiceReject = new Intent(context,
				NotificationFeedbackService.class);
		intentServiceReject.putExtra(ReminderAlarmReceiver.REMINDER_ID,
				reminder.id);
		intentServiceReject
				.putExtra(ReminderAlarmReceiver.REMINDER_ACTION_TYPE, "REJECTED");
		intentServiceReject.putExtra(ReminderAlarmReceiver.NOTIFICATION_ID,
				mNotificationId);
		PendingIntent pIntentServiceReject = PendingIntent.getService(context,
				pendingIntentServiceRejectResultCode, intentServiceReject,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.mipmap.ic_launcher))
				.setContentTitle(
						context.getString(R.string.reminder_gcm_request))
				.setContentText(message).setAutoCancel(false).setSound(alarmSound)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.addAction(
						R.drawable.ic_notification_accept,
						context.getString(R.string.reminder_gcm_accept),
						pIntentServiceAccept)
				.addAction(
						R.drawable.ic_notification_reject,
						context.getString(R.string.reminder_gcm_reject),
						pIntentServiceReject)
				.setContentIntent(contentIntent)
				.setOngoing(true);
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id comes from the reminder, running the boot or app-start path again
		// replaces this reminder's notification instead of stacking a second one.
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
}
