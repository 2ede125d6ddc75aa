/*
 * Static helpers used across the app: debug-only logging, screen hits to the analytics tracker,
 * display size, random ids and a one-button alert dialog. It also parses and formats dates using
 * the US locale and the device's default time zone, building a new formatter for each call.
 */
package com.raltalin.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.component.MySweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class Util {
	private static final String TAG = "Reminder";
	/**
	 * One generator shared by every getRandomID call.
	 */
	private static final Random random = new Random();

	public static void log(String message) {
		if (Constants.debug) {
			// String.valueOf turns a null message into the text "null".
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void analyticLogScreen(Activity activity, String screenName) {
		Tracker t = AppCache.getDefaultTracker();
		// With no tracker available, the screen hit is skipped silently.
		if (t != null) {
			t.setScreenName(screenName);
			// The screen name is set on the tracker first and stays set for later hits sent
			// through it.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public static int[] getWindowSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Index 0 is the width and index 1 the height, in pixels of the default display.
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	public static String generateID(Context context) {
		// A fresh random UUID on every call, so ids are never repeated from call to call.
		return UUID.randomUUID().toString();
	}

	public static boolean isXiaomiDevice() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * A non-negative id, so it never equals the -1 "no call" marker.
	 */
	public static int getRandomID() {
		// nextInt(Integer.MAX_VALUE) returns a value from 0 to Integer.MAX_VALUE − 1.
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static void showNewAlertDialog(Context context, int type, String title, String content, Drawable image) {
		// The only button is labelled general_ok, and its listener just dismisses, so the dialog
		// only informs.
		MySweetAlertDialog dialog = new MySweetAlertDialog(context, type)
				.setTitleText(title)
				.setContentText(content)
				.setCustomImage(image)
				.setConfirmText(context.getString(R.string.general_ok))
				.setConfirmClickListener(new MySweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(MySweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				});
		dialog.show();
	}

	private static SimpleDateFormat formatter(String pattern) {
		// Locale.US keeps month and day names fixed whatever the device language. A fresh instance
		// on each call means no formatter is shared between callers.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// The default zone is used both to read inputs without an offset and to write outputs.
		format.setTimeZone(TimeZone.getDefault());
		return format;
	}

	/**
	 * Re-formats a date string; "" when the value can't be parsed with fromPattern.
	 */
	public static String getFormatedDate(String value, String fromPattern, String toPattern) {
		Date date = getFormatDate(value, fromPattern);
		// Example: ("2099-01-01", "yyyy-MM-dd", "dd/MM/yyyy") parses to local midnight on 1
		// January 2099 and returns "01/01/2099".
		return date == null ? "" : getFormattedDate(date, toPattern);
	}

	public static Date getFormatDate(String value, String pattern) {
		try {
			return formatter(pattern).parse(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getFormattedDate(Date date, String pattern) {
		// Unlike the parsing side, nothing here catches errors.
		return formatter(pattern).format(date);
	}

	public static String getFormatedDateTime(Date date) {
		// Z writes the numeric offset, for example +0000.
		return getFormattedDate(date, "yyyy-MM-dd HH:mm:ss Z");
	}

	public static float dipToPixels(Context context, float dipValue) {
		// Example: 16 dp on a screen of density 2.0 gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
	}
}
