/*
 * Runs on the IntentService worker thread. It initialises AppCache and asks InstanceID for a token
 * for the gcm_defaultSenderId sender in the GCM scope. It then stores the token and sends it
 * through AppApi.touchToken. Both outcomes of that call are only logged. An IOException while
 * getting the token skips both storing and sending.
 */
package com.raltalin.android.reminder.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.utils.AppCache;
import com.raltalin.android.framework.utils.Util;
import com.raltalin.android.reminder.R;
import com.raltalin.android.reminder.http.AppApi;

import java.io.IOException;

/**
 * Gets this device's push token, keeps it under NOTIFICATION_TOKEN_PREF and reports it to the
 * server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Initialised first, because putString below writes through it.
        AppCache.init(getApplicationContext());
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken can block on the network; that is allowed here because onHandleIntent runs
            // off the main thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Util.log("GCM Registration Token: " + token);
            // Stored before the server call, so the token is kept even if reporting it fails.
            AppCache.putString(AppCache.NOTIFICATION_TOKEN_PREF, token);

            // Nothing retries or records a failed report beyond the log line.
            AppApi.touchToken(token, new AppHttpCallback() {
                @Override
                public void onSuccess(AppHttpResponse response) {
                    Util.log("touchToken success : " + response.getMessage());
                }

                @Override
                public void onFailure(AppHttpResponse response) {
                    Util.log("touchToken failed : " + response.getMessage());
                }
            });
        } catch (IOException e) {
            Util.log("Failed to get GCM token : " + e.getMessage());
        }
    }
}
