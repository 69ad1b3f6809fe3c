/*
 * Android creates it once per process. onCreate records the instance and starts Fresco, and the
 * static log methods forward to DelegateRegistry.
 */
package com.talderex.photocrafter;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.Tracker;

import app.logging.DelegateRegistry;

/** The application: starts Fresco and hands events and exceptions to the analytics delegate. */
public class AppSingleton extends Application {

    /**
     * Set in onCreate and passed with every exception to DelegateRegistry.
     */
    private static AppSingleton instance;
    /**
     * Created when the class loads and shared by every caller of tracker().
     */
    private static final Tracker tracker = new Tracker();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    /** The Google Analytics tracker of the older screens (ImportActivity). */
    public static Tracker tracker() {
        return tracker;
    }

    public static void logEvent(String name) {
        DelegateRegistry.recordEvent(name);
    }

    public static void logException(Throwable e) {
        DelegateRegistry.logException(instance, e);
    }
}
