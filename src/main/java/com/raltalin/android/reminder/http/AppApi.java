/*
 * Builds and sends the app's REST calls to Constants.SERVER_URL through AppHttpRequest. A static
 * block runs once, when the class is first loaded, and registers an authenticator on the shared
 * AppHttpClient; that authenticator can rebuild a login request from cached credentials. Each
 * public method assembles a parameter map for one endpoint, logs the call and hands it to the GET
 * helper. The POST, PUT and DEL helpers differ only in the method type code, and POST also carries
 * a body.
 */
package com.raltalin.android.reminder.http;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpClient;
import com.raltalin.android.framework.http.AppHttpRequest;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Constants;
import com.raltalin.android.framework.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class AppApi {

    static {
        // Registered in the static block, so any first use of AppApi installs it before a request
        // from this class goes out.
        AppHttpClient.get().setAuthenticator(new AppHttpClient.Authenticator() {
            @Override
            public AppHttpRequest request() {
                // Builds a login request from stored credentials: a stored fbId wins over an
                // email, and null is returned when neither is stored.
                AppHttpRequest request = null;
                if (AppCache.getString("FBID_PREF").length() > 0) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("fbId", AppCache.getString("FBID_PREF"));
                    params.put("token", AppCache.getString("FBTOKEN_PREF"));
                    params.put("platform", Constants.clientPlatform);
                    params.put("version", Constants.clientVersion);

                    request = new AppHttpRequest(Constants.SERVER_URL
                            + "api/user/login", params);
                    // Method type 0 is the code the GET helper below uses.
                    request.setMethodType(0);

                } else if (AppCache.getString("EMAIL_PREF").length() > 0) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("email", AppCache.getString("EMAIL_PREF"));
                    params.put("password", AppCache.getString("PASSWORD_PREF"));
                    params.put("platform", Constants.clientPlatform);
                    params.put("version", Constants.clientVersion);

                    // POST: the password goes in the body, never in the URL.
                    request = new AppHttpRequest(Constants.SERVER_URL
                            + "api/user/login", params);
                    request.setMethodType(1);
                }

                return request;
            }

            @Override
            public boolean isLogin() {
                // Login state is read straight from AppCache on each call.
                return AppCache.isLogin();
            }
        });
    }

    /**
     * Returns the URL unchanged; every caller in this class already prefixes Constants.SERVER_URL.
     */
    private static String getAbsoluteUrl(String url) {
        return url;
    }

    /**
     * Method type codes used by these helpers are 0 for GET, 1 for POST, 3 for PUT and 4 for DEL;
     * only POST sets a body.
     */
    protected static void POST(String url, Map<String, Object> params,
                               String body, AppHttpCallback t) {
        AppHttpRequest req = new AppHttpRequest(getAbsoluteUrl(url), params);
        req.setMethodType(1);
        req.setBody(body);
        req.execute(t);
    }

    protected static void GET(String url, Map<String, Object> params,
                              AppHttpCallback t) {
        AppHttpRequest req = new AppHttpRequest(getAbsoluteUrl(url), params);
        req.setMethodType(0);
        req.execute(t);
    }

    protected static void PUT(String url, Map<String, Object> params,
                              AppHttpCallback t) {
        AppHttpRequest req = new AppHttpRequest(getAbsoluteUrl(url), params);
        req.setMethodType(3);
        req.execute(t);
    }

    protected static void DEL(String url, Map<String, Object> params,
                              AppHttpCallback t) {
        AppHttpRequest req = new AppHttpRequest(getAbsoluteUrl(url), params);
        req.setMethodType(4);
        req.execute(t);
    }

    /**
     * Sends only fbId and token, without the platform and version that the authenticator's login
     * request adds.
     */
    public static void fbLogin(String fbID, String fbToken, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/user/login";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fbId", fbID);
        params.put("token", fbToken);

        Util.log(apiURL + " : start");
        // The access token is left out of the log
        Util.log(apiURL + " params : fbId=" + fbID);

        GET(apiURL, params, t);
    }

    /**
     * page and length are sent as given, with no check on their range.
     */
    public static void retrieveRoomList(int page, int length, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/rooms";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("length", length);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * top and bottom are sent only when positive, so 0 leaves that bound out; for example firstID
     * 0 and lastID 120 send bottom=120 with room, length and _include=createdBy.
     */
    public static void retrieveTimelineReminder(long roomID, long firstID, long lastID, int length, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminders";
        Map<String, Object> params = new HashMap<String, Object>();
        if (lastID > 0) {
            params.put("bottom", lastID);
        }

        if (firstID > 0) {
            params.put("top", firstID);
        }

        params.put("room", roomID);
        params.put("length", length);
        params.put("_include", "createdBy");

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * Uses the same endpoint as retrieveRoomList, with an added orderBy parameter.
     */
    public static void retrieveTopFriendList(String orderBy, int page, int length, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/rooms";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderBy", orderBy);
        params.put("page", page);
        params.put("length", length);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * Asks for up to 1000 unexpired reminders in one call; expired is sent as the string "false".
     */
    public static void retrieveAllActiveReminder(AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminders/active";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("_include", "createdBy");
        params.put("expired", "false");
        params.put("length", 1000);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * remindDateTime is passed through as given, so the caller owns its format; all three values
     * go through the GET helper.
     */
    public static void createReminder(long receiverID, String remindDateTime, String reminderMsg, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminder";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("receiver", receiverID);
        params.put("remindAt", remindDateTime);
        params.put("message", reminderMsg);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * Accept, reject and complete each send only the reminder id, each to its own endpoint.
     */
    public static void acceptReminder(long reminderID, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminder/accept";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", reminderID);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    public static void rejectReminder(long reminderID, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminder/reject";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", reminderID);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    public static void completeReminder(long reminderID, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminder/complete";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", reminderID);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * Same id parameter as accept, plus _include=createdBy so the reply can carry the creator.
     */
    public static void getReminderDetail(long reminderID, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/reminder/get";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", reminderID);
        params.put("_include", "createdBy");

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * Sends the token together with the cached DEVICE_ID_PREF device id and the client platform
     * and version.
     */
    public static void touchToken(String fbToken, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/user/touch";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", fbToken);
        params.put("device", AppCache.getString("DEVICE_ID_PREF"));
        params.put("os", Constants.clientPlatform);
        params.put("version", Constants.clientVersion);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * Only the cached device id is sent.
     */
    public static void logout(AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/user/logout";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device", AppCache.getString("DEVICE_ID_PREF"));

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

    /**
     * bottom is sent only when bottomID is positive, so 0 leaves it out; include is put under
     * _include as given, even when null.
     */
    public static void retrieveNotification(long bottomID, int length, String include, AppHttpCallback t) {
        String apiURL = Constants.SERVER_URL + "api/notifications";
        Map<String, Object> params = new HashMap<String, Object>();
        if (bottomID > 0) {
            params.put("bottom", bottomID);
        }
        params.put("length", length);
        params.put("_include", include);

        Util.log(apiURL + " : start");
        Util.log(apiURL + " params : " + params.toString());

        GET(apiURL, params, t);
    }

}
