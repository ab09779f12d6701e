// Stand-in for the Google Analytics tracker (see GoogleAnalytics.java): keeps every hit sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("screenName", screenName);
        hits.add(sent);
    }

    /**
     * The library's Tracker offers no way to read sent hits.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
