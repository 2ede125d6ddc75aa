/*
 * Handles the Accept and Reject buttons on a pending-reminder notification. It reads the action
 * type, reminder id and notification id from the starting intent. An accepted reminder is fetched
 * from the server and passed to ReminderManager.processNewReminder. Any other type sends a reject
 * request. The notification is cancelled straight away, whatever the outcome of the request.
 */
package com.raltalin.android.reminder.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.ReminderManager;
import com.raltalin.android.reminder.component.MySweetAlertDialog;
import com.raltalin.android.reminder.http.AppApi;
import com.raltalin.android.reminder.model.ReminderDTO;

public class NotificationFeedbackService extends Service {
	@Override
	public void onCreate() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Missing extras fall back to defaults: -1 for both ids and null for the type.
		Log.i("LocalService", "Received start id " + startId + ": " + intent);

		final String type = intent
				.getStringExtra(ReminderAlarmReceiver.REMINDER_ACTION_TYPE);
		final long reminderID = intent
				.getLongExtra(ReminderAlarmReceiver.REMINDER_ID, -1);
		final int notificationID = intent.getIntExtra(
				ReminderAlarmReceiver.NOTIFICATION_ID, -1);
		Util.log("KIRA intent service type = " + type);
		Util.log("KIRA intent service notification ID = " + notificationID);
		Util.log("KIRA intent service reminder ID= " + reminderID);
		// Both the type and a positive reminder id are required. Without them no request is sent,
		// but the notification below is still cancelled.
		if (type != null && type.length() > 0 && reminderID > 0) {
			// The match ignores case. Any type other than ACCEPTED, not only REJECTED, takes the
			// reject branch.
			if (type.equalsIgnoreCase("ACCEPTED")) {
				AppHttpCallback httpCallback = new AppHttpCallback() {
					@Override
					public void onFailure(final AppHttpResponse response) {
						Util.log("KIRA failed response = "
								+ response.getMessage());
						// The failure alert uses the application context, because a service has no
						// activity window of its own.
						Util.showNewAlertDialog(
								getApplicationContext(),
								MySweetAlertDialog.CUSTOM_IMAGE_TYPE,
								getString(R.string.general_info),
								getString(R.string.notification_feedback_alert_dialog_failed_msg),
								getResources().getDrawable(
										R.drawable.ic_failed));
					}

					@Override
					public void onSuccess(final AppHttpResponse response) {
						Util.log("KIRA response = " + response.getMessage());
						DTOParser dto = DTOParser.parse(response.getMessage());
						// A reminder is processed only when the server reports success and the
						// result parses into a ReminderDTO. Otherwise nothing happens beyond the
						// log line.
						if (dto.isSuccess) {
							ReminderDTO reminder = dto
									.result(ReminderDTO.class);
							if (reminder != null)
								ReminderManager.processNewReminder(
										getApplicationContext(), reminder);
						}
					}
				};
				AppApi.getReminderDetail(reminderID, httpCallback);
			} else {
				// On the reject path, both outcomes are only logged and the user sees nothing.
				AppApi.rejectReminder(reminderID, new AppHttpCallback() {
					@Override
					public void onFailure(AppHttpResponse response) {
						Util.log("KIRA failed response = "
								+ response.getMessage());
					}

					@Override
					public void onSuccess(AppHttpResponse response) {
						Util.log("KIRA response = " + response.getMessage());
					}
				});
			}
		}
		// This runs right after the request is started, without waiting for its callback. A
		// missing notification id gives -1, so cancel(-1) targets no notification posted by these
		// receivers.
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationID);
		// If the system kills the service, it is not restarted with a null intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
