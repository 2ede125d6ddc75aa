/*
 * Identifies a user by app id, display name and Facebook id.
 */
package com.raltalin.android.reminder.model;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.model.StatusDTO;

public class UserInfoDTO extends StatusDTO implements DTO {
	public long id;
	public String name;
	public String fbId;
}
