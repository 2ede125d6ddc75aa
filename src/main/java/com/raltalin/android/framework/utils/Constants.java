/*
 * Holds app-wide values: server and link addresses, a date pattern, client identity, notification
 * type codes, reminder status strings, tab tags and analytics screen names. Fields without final
 * can be reassigned at run time, so their values here are only starting values.
 */
package com.raltalin.android.framework.utils;

public class Constants {
	
	public static boolean debug = true;
	public static String SERVER_URL = "https://app.studio.example/";
	public static String IMAGE_URL_FRONT = "https://graph.facebook.com/";
	/**
	 * Its path and query ask for a 120 by 120 picture. IMAGE_URL_FRONT is the matching leading
	 * part.
	 */
	public static String IMAGE_URL_BACK = "/picture?width=120&height=120";
	/**
	 * Read as a Java date pattern, this gives day-month-year with 24-hour time and a numeric zone
	 * offset such as +0000.
	 */
	public static String serverDateFormat = "dd-MM-yyyy HH:mm:ssZ";
	public static String clientVersion = "1.0.0";
	public static String clientPlatform = "ANDROID";
	
	
	// http link
	public static final String FB_PAGE_URL = "https://www.facebook.com/examplepage";
	public static final String CREDIT_URL = "http://studio.example/app/credit.html";
	public static final String RATING_US_URL = "https://play.google.com/store/apps/details?id=com.raltalin.android.reminder";
	public static final String SHARE_URL = "http://www.studio.example/app/index.html";
	
	// broadcast notification parameter
	public static final String NOTIFICATION_PARAM = "NOTIFICATION_PARAM";
	

	// notification
	public static final String NOTIFICATION_ANNOUCEMENT = "101";
	/**
	 * The reminder notification codes share the 2xx range, apart from the 1xx announcement code
	 * above.
	 */
	public static final String NOTIFICATION_REMINDER_REQUEST = "201";
	public static final String NOTIFICATION_REMINDER_ACCEPT = "202";
	public static final String NOTIFICATION_REMINDER_REJECT = "203";
	public static final String NOTIFICATION_REMINDER_HAPPEN = "204";
	
	
	// reminder request status (Pending. Accepted, Rejected, Completed)
	public static final String PENDING = "REQUESTED";
	/**
	 * The constant named PENDING holds the text REQUESTED, so server status values are compared
	 * against that text.
	 */
	public static final String ACCEPTED = "ACCEPTED";
	public static final String REJECTED = "REJECTED";
	public static final String COMPLETED = "COMPLETED";
	
	
	/**
	 * Each tab tag has its own name as its value.
	 */
	public static String TAB_HOME_PAGE = "TAB_HOME_PAGE";
	public static String TAB_FRIEND_LIST = "TAB_FRIEND_LIST";
	public static String TAB_CREATE_REMINDER = "TAB_CREATE_REMINDER";
	public static String TAB_NOTIFICATION = "TAB_NOTIFICATION";
	public static String TAB_SETTING = "TAB_SETTING";
	
	/**
	 * Screen names are readable text rather than key-style strings.
	 */
	public static String ANALYTICS_SCREEN_INTRODUCTION = "Introduction Page";
	public static String ANALYTICS_SCREEN_TIMELINE = "Reminder Timeline Page";
	public static String ANALYTICS_SCREEN_FRIENDLIST = "Friend List Page";
	public static String ANALYTICS_SCREEN_NOTIFICATION = "Notification Page";
	public static String ANALYTICS_SCREEN_CREATE_REMINDER = "Create Reminder Page";
	public static String ANALYTICS_SCREEN_PROFILE = "Profile Page";
	public static String ANALYTICS_SCREEN_FAQ = "FAQ Page";

}
