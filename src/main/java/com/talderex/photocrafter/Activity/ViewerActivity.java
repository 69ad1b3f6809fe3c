/*
 * Both game hooks do nothing here, so no work runs when the launcher starts or stops the game.
 */
package com.talderex.photocrafter.Activity;

import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.photocrafter.AppSingleton;

/**
 * The app's world viewer: fills AndroidLauncher's hooks and sends its logs to AppSingleton.
 */
public class ViewerActivity extends AndroidLauncher {

    @Override
    protected void startGame() {
    }

    @Override
    protected void stopGame() {
    }

    @Override
    public void onMessage(String message) {
        AppSingleton.logEvent(message);
    }

    @Override
    public void onStatus(String label, String value) {
        // A status becomes one event; e.g. label "fps" and value "30" give "fps: 30".
        AppSingleton.logEvent(label + ": " + value);
    }

    @Override
    public void onError(Exception ex) {
        AppSingleton.logException(ex);
    }
}
