/*
 * A row model for a list of people and their reminders: picture, names, a reminder text, a date
 * and a count. It also holds a helper that caps the count for display.
 */
package com.raltalin.android.reminder.model;

import com.raltalin.android.framework.model.DTO;
import com.raltalin.android.framework.model.StatusDTO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReminderListDTO extends StatusDTO implements DTO {
	public String personPict;
	public String personName;
	public String personFullName;
	public String personReminder;
	public Date date;
	public int counter;
	/**
	 * One formatter is shared by every instance. Its pattern is day, month number, four-digit
	 * year, then a 24-hour time with seconds, all separated by spaces.
	 */
	public final static DateFormat dateformat = new SimpleDateFormat(
			"dd MM yyyy HH:mm:ss", Locale.US);

	public ReminderListDTO() {

	}

	public ReminderListDTO(String personPict, String personName,
			String personFullName, String personReminder, String date,
			int counter) {
		super();
		this.personPict = personPict;
		this.personName = personName;
		this.personFullName = personFullName;
		this.personReminder = personReminder;

		// If the string does not match the pattern, the stack trace is printed and date stays
		// null, while the other fields are still set. A null date argument also fails here rather
		// than producing a value.
		try {
			this.date = dateformat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		this.counter = counter;
	}

	public String getPersonPict() {
		return personPict;
	}

	public void setPersonPict(String personPict) {
		this.personPict = personPict;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonFullName() {
		return personFullName;
	}

	public void setPersonFullName(String personFullName) {
		this.personFullName = personFullName;
	}

	public String getPersonReminder() {
		return personReminder;
	}

	public void setPersonReminder(String personReminder) {
		this.personReminder = personReminder;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * The argument is ignored. The result is built only from the counter field.
	 */
	public String convertInteger(String value) {
		Integer.toString(getCounter());

		// Caps the badge text at three characters. For example, counter 150 gives "99+", 99 gives
		// "99", and 0 gives "0".
		if (getCounter() > 99) {
			return "99+";
		} else {

			return Integer.toString(getCounter());

		}
	}
}
