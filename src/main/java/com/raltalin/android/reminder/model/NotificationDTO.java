/*
 * A plain data holder for a notification received by the app: who sent it, the reminder it
 * concerns, its type and when it was created.
 */
package com.raltalin.android.reminder.model;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.model.StatusDTO;
import com.raltalin.android.framework.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationDTO extends StatusDTO implements DTO {
	public long id;
	public UserInfoDTO sender;
	public ReminderDTO message;
	public Date createdAt;
	public ReminderDTO createdBy;
	public String type;

	/**
	 * Formats createdAt with the shared server date pattern in the device's default time zone.
	 * Locale.US keeps month and day names in English on any device, and a null createdAt makes
	 * format throw.
	 */
	public String getCreatedAtString() {
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.serverDateFormat,
				Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(createdAt);
	}
}
