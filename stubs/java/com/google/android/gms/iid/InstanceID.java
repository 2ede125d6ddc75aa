// Stand-in for Google Play services' InstanceID (not served on Maven Central): a push token for this app instance, made
// once per sender and scope and kept in the app's own preferences file, so later calls return the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final SharedPreferences prefs;

    private InstanceID(Context context) { prefs = context.getSharedPreferences("stand_in_instance_id", Context.MODE_PRIVATE); }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) instance = new InstanceID(context.getApplicationContext());
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope, token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
