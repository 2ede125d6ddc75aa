/*
 * Holds one user's status on a reminder, kept in ReminderDTO.statuses.
 */
package com.raltalin.android.reminder.model;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.model.StatusDTO;

public class ReminderStatusDTO extends StatusDTO implements DTO {
	public long id;
	public UserInfoDTO user;
	public String status;
}
