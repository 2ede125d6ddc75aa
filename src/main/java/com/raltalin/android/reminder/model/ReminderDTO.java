/*
 * A reminder as the app receives it. It carries the reminder's text, when it fires, who created
 * it, and one ReminderStatusDTO per involved user. The status helpers split that list into the
 * current user's entry and the other party's entry by comparing each entry's user id with
 * AppCache.getOwnID(). Each helper expects statuses and every entry's user to be non-null.
 */
package com.raltalin.android.reminder.model;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.model.StatusDTO;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReminderDTO extends StatusDTO implements DTO {
	public long id;
	public String message;
	public Date remindAt;
	public UserInfoDTO createdBy;
	public long me;
	public ArrayList<ReminderStatusDTO> statuses;

	/**
	 * Returns the status of the first entry whose user is the current user, or null if there is no
	 * such entry.
	 */
	public String getOwnReminderStatus() {
		String status = null;
		for (ReminderStatusDTO temp : statuses) {
			if (temp.user.id == AppCache.getOwnID()) {
				status = temp.status;
				break;
			}
		}
		return status;
	}

	/**
	 * Returns the first entry that belongs to anyone other than the current user. With several
	 * other users, only the first one in list order is used.
	 */
	public String getTargetReminderStatus() {
		String status = null;
		for (ReminderStatusDTO temp : statuses) {
			if (temp.user.id != AppCache.getOwnID()) {
				status = temp.status;
				break;
			}
		}
		return status;
	}

	/**
	 * Changes only the first matching entry in place. If the current user has no entry, nothing
	 * changes.
	 */
	public void setOwnReminderStatus(String status) {
		for (ReminderStatusDTO temp : statuses) {
			if (temp.user.id == AppCache.getOwnID()) {
				temp.status = status;
				break;
			}
		}
	}

	/**
	 * Uses the same first-non-own-entry rule as getTargetReminderStatus, so the two results
	 * describe the same entry.
	 */
	public UserInfoDTO getTargetReminderUser() {
		UserInfoDTO user = null;
		for (ReminderStatusDTO temp : statuses) {
			if (temp.user.id != AppCache.getOwnID()) {
				user = temp.user;
				break;
			}
		}
		return user;
	}

	public String getRemindAtString() {
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.serverDateFormat,
				Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(remindAt);
	}
}
