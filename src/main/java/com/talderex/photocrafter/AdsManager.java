package com.talderex.photocrafter;

import android.app.Activity;

/**
 * Stand-in for the ad service (not part of the app): shows no ad and runs the callback at once.
 */
public class AdsManager {
    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    public void showAd(Runnable callback, Activity activity) {
        callback.run();
    }
}
