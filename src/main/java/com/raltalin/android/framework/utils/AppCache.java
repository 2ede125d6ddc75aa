/*
 * Keeps app-wide state in static fields: an in-memory bitmap map keyed by URL, a lazily built
 * analytics Tracker, and a wrapper over the default SharedPreferences that holds login, friend,
 * setting and reminder values under the key constants below. init must run first with a Context,
 * because the getters can fall back to opening the preferences from ctx but the writers use
 * sharedPref directly. The active reminder list is stored as one JSON string. saveNewReminder and
 * purgeInactiveReminder each parse it with DTOParser, rebuild the list and write it back through
 * saveActiveReminderJSON. Every write uses commit, so it has finished before the method returns.
 */
package com.raltalin.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.ReminderManager;
import com.raltalin.android.reminder.model.ReminderDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppCache {
	
	/**
	 * The map itself has no limit; setCacheImage caps it at 201 entries.
	 */
	public static HashMap<String, Bitmap> appImageCache = new HashMap<String, Bitmap>();
	public static SharedPreferences sharedPref;
	public static Context ctx;
	public static Location lastLocation = null;
	
	public static int currentHttpCallID = -1;
	
	private static Tracker mTracker;
	
	/**
	 * Builds the Tracker once from the global_tracker XML config and returns that same instance
	 * afterwards. While ctx is unset it returns null and tries again on the next call.
	 */
	public static Tracker getDefaultTracker() {
	    if (mTracker == null && ctx != null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
	        // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
	        mTracker = analytics.newTracker(R.xml.global_tracker);
	    }

	    return mTracker;
	}
	
	/**
	 * Preference keys. clearUserData removes all of them except DEVICE_ID_PREF and
	 * FORCE_LOGOUT_FLAG, which keep their values through it.
	 */
	public static final String EMAIL_PREF = "EMAIL_PREF";
	public static final String PASSWORD_PREF = "PASSWORD_PREF";
	public static final String FULLNAME_PREF = "FULLNAME_PREF"; // owner fullname
	public static final String USER_JSON_PREF = "USER_JSON_PREF"; // user full json save from server
	public static final String SETTING_JSON_PREF = "SETTING_JSON_PREF";
	public static final String DEFAULT_MSG_JSON_PREF = "DEFAULT_MSG_JSON_PREF";
	public static final String SOUND_PREF = "SOUND_PREF";
	public static final String UNREAD_COUNT_PREF = "UNREAD_COUNT_PREF";
	public static final String ALARM_TIME_PREF = "ALARM_TIME_PREF";
	public static final String DEVICE_ID_PREF = "DEVICE_ID_PREF";
	public static final String ID_PREF = "ID_PREF";
	public static final String MESSAGE_PREF = "MESSAGE_PREF";
	public static final String DATETIME_PREF = "DATETIME_PREF";
	public static final String FRIENDS_NAME_PREF = "FRIENDS_NAME_PREF";
	public static final String FRIENDS_FBID_PREF = "FRIENDS_FBID_PREF";
	public static final String FRIENDS_ID_PREF = "FRIENDS_ID_PREF";
	public static final String FBID_PREF = "FBID_PREF";
	public static final String FBTOKEN_PREF = "FBTOKEN_PREF";
	public static final String ACTIVE_REMINDER_JSON_PREF = "ACTIVE_REMINDER_JSON_PREF"; 
	public static final String NOTIFICATION_TOKEN_PREF = "NOTIFICATION_TOKEN_PREF";
	public static final String REMINDER_AUTO_ACCEPT_PREF = "REMINDER_AUTO_ACCEPT_PREF";
	public static final String XIAOMI_REMIND_FLAG = "XIAOMI_REMIND_FLAG";
	public static final String FORCE_LOGOUT_FLAG = "FORCE_LOGOUT_FLAG";
	
	/**
	 * Only the first call takes effect and later Contexts are ignored. The Context is held in a
	 * static field for the life of the process.
	 */
	public static void init(Context mContext) {
		if(ctx == null){
			ctx = mContext;
			sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		}
	}
	/**
	 * init must have run, since sharedPref is used here without the null fallback the getters
	 * have.
	 */
	public static void putString(String key, String value){
		Editor prefEditor = sharedPref.edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}
	/**
	 * A missing key reads as -1.
	 */
	public static long getLong(String pref){
		if(sharedPref == null) sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getLong(pref, -1);
	}
	/**
	 * A missing key reads as false, so the boxed result is never null.
	 */
	public static Boolean getBoolean(String pref){
		if(sharedPref == null) sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getBoolean(pref, false);
	}
	public static void putBoolean(String key, boolean value){
		Editor prefEditor = sharedPref.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}
	/**
	 * A missing key reads as an empty string, not null. The login and reminder checks below treat
	 * length() > 0 as meaning the value is set.
	 */
	public static String getString(String pref){
		if(sharedPref == null) sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getString(pref, "");
	}
	/**
	 * A bitmap that has been recycled counts as absent and gives null, but its entry stays in the
	 * map and still counts toward the size limit.
	 */
	public static Bitmap getCacheImage(String url){
		if(appImageCache.get(url) != null && !appImageCache.get(url).isRecycled()){
			return appImageCache.get(url);
		} else {
			return null;
		}
	}
	/**
	 * When more than 200 entries are held, one entry is evicted before the put. It is whichever
	 * key the entry iterator yields first, which for a HashMap follows hash order, not insertion
	 * or use. With 201 entries, a new URL goes remove to 200 then put to 201, so the map holds 201
	 * at most. With a URL already present, its bitmap is replaced and some other entry may be the
	 * one removed.
	 */
	public static void setCacheImage(String url, Bitmap bmp){
		if(appImageCache.size() > 200){
			Set s = appImageCache.entrySet();
			Iterator it = s.iterator();
			String firstKey = "";
			if(it.hasNext()){
				Map.Entry m =(Map.Entry)it.next();
				firstKey = (String) m.getKey();
			}
			appImageCache.remove(firstKey);
		}
		appImageCache.put(url, bmp);
	}
	public static boolean isCacheImage(String url){
		if(appImageCache.containsKey(url) && !appImageCache.get(url).isRecycled()){
			return true;
		} else {
			return false;
		}
	}
	/**
	 * True when either EMAIL_PREF or FBID_PREF is non-empty. clearUserData removes both, after
	 * which this returns false.
	 */
	public static boolean isLogin() {
		if(getString(EMAIL_PREF).length() > 0 || getString(FBID_PREF).length() > 0){
			return true;
		}
		return false;
	}
	public static boolean isFacebookLogin() {
		if(getString(FBID_PREF).length() > 0){
			return true;
		}
		return false;
	}
	/**
	 * Auto-accept is the default. Any non-empty value under the key turns it off, and
	 * updateAutoAcceptReminder only writes NO or removes the key.
	 */
	public static boolean isAutoAcceptReminder() {
		if(getString(REMINDER_AUTO_ACCEPT_PREF).length() > 0){
			return false;
		}
		return true;
	}
	public static void updateAutoAcceptReminder(boolean isAutoAccept) {
		Editor prefEditor = sharedPref.edit();
		if(!isAutoAccept){
			prefEditor.putString(REMINDER_AUTO_ACCEPT_PREF, "NO");
		} else {
			prefEditor.remove(REMINDER_AUTO_ACCEPT_PREF);
		}
		prefEditor.commit();
	}
	/**
	 * Returns -1 when no user id has been saved.
	 */
	public static long getOwnID() {
		if(sharedPref == null) sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getLong(ID_PREF, -1);
	}
	
	public static void saveNewReminder(ReminderDTO reminderDTO) {
		// With no stored list, the else branch starts a new list holding just this reminder.
		if(getString(AppCache.ACTIVE_REMINDER_JSON_PREF).length() > 0){
			boolean existingDTO = false;
			DTOParser dto = DTOParser.parse(getString(AppCache.ACTIVE_REMINDER_JSON_PREF));
			// If the stored JSON fails to parse, nothing is written and this reminder is not
			// saved.
			if(dto.isSuccess == true){
				ArrayList<ReminderDTO> reminderList = dto.result(ReminderDTO.class);
				for(ReminderDTO cacheReminderDTO : reminderList){
					// A reminder whose id is already listed is not added again, but the unchanged
					// list is still written back.
					if(cacheReminderDTO.id == reminderDTO.id){
						existingDTO = true;
						break;
					}
				}
				
				if(!existingDTO){
					reminderList.add(reminderDTO);
				}
				
				// Wraps the list in an object under the result key, the same form these methods
				// read back through DTOParser.parse and result.
				JsonNode myNode =
					    DTOParser.mapper.createObjectNode().set(
					        "result", DTOParser.mapper.valueToTree(reminderList));
				
				AppCache.saveActiveReminderJSON(DTOParser.toJSONString(myNode));
			}
			
		} else {
			ArrayList<ReminderDTO> reminderList  = new ArrayList<ReminderDTO>();
			reminderList.add(reminderDTO);
			
			JsonNode myNode =
				    DTOParser.mapper.createObjectNode().set(
				        "result", DTOParser.mapper.valueToTree(reminderList));
			
			AppCache.saveActiveReminderJSON(DTOParser.toJSONString(myNode));
		}
	}
	
	/**
	 * Does nothing when no list is stored or when it fails to parse.
	 */
	public static void purgeInactiveReminder() {
		if(getString(AppCache.ACTIVE_REMINDER_JSON_PREF).length() > 0){
			
			ArrayList<ReminderDTO> activeReminderList  = new ArrayList<ReminderDTO>();
			
			DTOParser dto = DTOParser.parse(getString(AppCache.ACTIVE_REMINDER_JSON_PREF));
			if(dto.isSuccess == true){
				ArrayList<ReminderDTO> reminderList = dto.result(ReminderDTO.class);
				for(ReminderDTO cacheReminderDTO : reminderList){
					// Keeps reminders whose getTimeDifferentInMs value is zero or more and drops
					// negative ones. If none remain, an empty result list is saved and the key is
					// not removed.
					if(ReminderManager.getTimeDifferentInMs(cacheReminderDTO.remindAt) > -1){
						activeReminderList.add(cacheReminderDTO);
					}
				}
				
				JsonNode myNode =
					    DTOParser.mapper.createObjectNode().set(
					        "result", DTOParser.mapper.valueToTree(activeReminderList));
				
				AppCache.saveActiveReminderJSON(DTOParser.toJSONString(myNode));
			}
		}
	}
	
	public static void saveActiveReminderJSON(String json) {
		Editor prefEditor = sharedPref.edit();
		prefEditor.putString(AppCache.ACTIVE_REMINDER_JSON_PREF, json);
		prefEditor.commit();
	}
	
	/**
	 * Turns getString's empty-string default into null for callers.
	 */
	public static String getActiveReminderJSON() {
		return getString(AppCache.ACTIVE_REMINDER_JSON_PREF).length()>0 ? getString(AppCache.ACTIVE_REMINDER_JSON_PREF) : null;
	}
	
	/**
	 * A null or empty string leaves the earlier value for that key in place, while userID is
	 * always written. A call with only an id therefore changes ID_PREF and keeps the name, email
	 * and tokens.
	 */
	public static void saveUserData(String fullname, String email, String fbID, String fbToken, long userID){
		Editor prefEditor = sharedPref.edit();
		if(fullname != null && fullname.length() > 0) prefEditor.putString(FULLNAME_PREF, fullname);
		if(email != null && email.length() > 0) prefEditor.putString(EMAIL_PREF, email);
		if(fbID != null && fbID.length() > 0) prefEditor.putString(FBID_PREF, fbID);
		if(fbToken != null && fbToken.length() > 0) prefEditor.putString(FBTOKEN_PREF, fbToken);
		prefEditor.putLong(ID_PREF, userID);
		prefEditor.commit();
	}
	
	/**
	 * Same pattern as saveUserData, applied to the friend keys that clearReminderData removes.
	 */
	public static void saveFriendInfo(String fullname, String fbID, long userID){
		Editor prefEditor = sharedPref.edit();
		if(fullname != null && fullname.length() > 0) prefEditor.putString(FRIENDS_NAME_PREF, fullname);
		if(fbID != null && fbID.length() > 0) prefEditor.putString(FRIENDS_FBID_PREF, fbID);
		prefEditor.putLong(FRIENDS_ID_PREF, userID);
		prefEditor.commit();
	}
	
	public static void clearUserData(){
		Editor prefEditor = sharedPref.edit();
		prefEditor.remove(FULLNAME_PREF);
		prefEditor.remove(PASSWORD_PREF);
		prefEditor.remove(EMAIL_PREF);
		prefEditor.remove(FBID_PREF);
		prefEditor.remove(FBTOKEN_PREF);
		prefEditor.remove(USER_JSON_PREF);
		prefEditor.remove(SOUND_PREF);
		prefEditor.remove(SETTING_JSON_PREF);
		prefEditor.remove(DEFAULT_MSG_JSON_PREF);
		prefEditor.remove(UNREAD_COUNT_PREF);
		prefEditor.remove(ALARM_TIME_PREF);
		prefEditor.remove(ID_PREF);
		prefEditor.remove(MESSAGE_PREF);
		prefEditor.remove(DATETIME_PREF);
		prefEditor.remove(FRIENDS_NAME_PREF);
		prefEditor.remove(FRIENDS_FBID_PREF);
		prefEditor.remove(FRIENDS_ID_PREF);
		prefEditor.remove(ACTIVE_REMINDER_JSON_PREF);
		prefEditor.remove(NOTIFICATION_TOKEN_PREF);
		prefEditor.remove(REMINDER_AUTO_ACCEPT_PREF);
		prefEditor.remove(XIAOMI_REMIND_FLAG);
		prefEditor.commit();
	}
	
	/**
	 * Clears only the message, date-time and friend keys. The active reminder JSON and user data
	 * stay in place.
	 */
	public static void clearReminderData() {
		Editor prefEditor = sharedPref.edit();
		prefEditor.remove(DATETIME_PREF);
		prefEditor.remove(MESSAGE_PREF);
		prefEditor.remove(FRIENDS_NAME_PREF);
		prefEditor.remove(FRIENDS_FBID_PREF);
		prefEditor.remove(FRIENDS_ID_PREF);
		prefEditor.commit();
	}
	
	/**
	 * Unlike getString, these two getters return null when the key is unset.
	 */
	public static String getOwnName() {
		if(sharedPref == null) sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getString(FULLNAME_PREF, null);
	}
	public static String getOwnFbId() {
		if(sharedPref == null) sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getString(FBID_PREF, null);
	}

}
