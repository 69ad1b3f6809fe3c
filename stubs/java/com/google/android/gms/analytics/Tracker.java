// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics, not served): the members the app calls.
package com.google.android.gms.analytics;

import java.util.Map;

/** Sends nothing: there is no analytics service here. */
public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
