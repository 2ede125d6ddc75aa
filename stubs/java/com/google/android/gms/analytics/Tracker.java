// Stand-in for Google Play services' analytics Tracker (not served on Maven Central): each hit sent is kept in `sent`,
// with the screen name set at that time under "&cd".
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final int configResId;
    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(int configResId) { this.configResId = configResId; }

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("&cd", screenName);
        sent.add(hit);
    }
}
