/*
 * A conversation room shared by users. It holds the latest reminder and creation times, a count of
 * active reminders, and the member list, from which it picks the other party's name.
 */
package com.raltalin.android.reminder.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.model.StatusDTO;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RoomDTO extends StatusDTO implements DTO {
	/**
	 * The JSON key is "id", while the Java field is named ID.
	 */
	@JsonProperty("id")
	public long ID;
	public Date latestRemindAt;
	public Date latestCreatedAt;
	public int activeCount;
	public ArrayList<UserInfoDTO> users;

	public String getTargetUser() {
		String name = null;
		Long id;

		// The loop does not stop at the first match, so with several other users the name of the
		// last one in the list is returned. If the list holds only the current user, or is empty,
		// the result is null.
		for (int i = 0; i < users.size(); i++) {
			id = users.get(i).id;
			if (!id.equals(AppCache.getOwnID())) {
				name = users.get(i).name;
			}

		}
		return name;
	}

	/**
	 * For example, 120 gives "99+" and 7 gives "7".
	 */
	public String convertCounter() {
		if (activeCount > 99) {
			return "99+";
		} else {

			return Integer.toString(activeCount);

		}
	}

	public String getLatestRemind() {
		// Unlike the other formatters here, no locale is given, so the device's default locale
		// shapes any localized fields.
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.serverDateFormat);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(latestRemindAt);
	}
}
