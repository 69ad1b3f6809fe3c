/*
 * Each list hook only logs a fixed event name through onMessage, leaving the list's own behaviour
 * to WorldsListActivity. getGameActivityClass names ViewerActivity as the game screen.
 */
package com.talderex.photocrafter.Activity;

import com.talderex.isometricviewer.Task;
import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.photocrafter.AppSingleton;

/**
 * The app's world list: fills the list's hooks, sends its logs to AppSingleton and, since its ads
 * are an ad service that is not part of the app, runs each pending action with no ad.
 */
public class WorldListWIthAdsActivity extends WorldsListActivity {

    @Override
    protected void onWorldsLoadingStarted() {
        onMessage("worldsLoadingStarted");
    }

    @Override
    protected void onWorldsLoadingFinished() {
        onMessage("worldsLoadingFinished");
    }

    @Override
    protected void onNoWorldsFound() {
        onMessage("noWorldsFound");
    }

    @Override
    protected void onWorldsFound() {
        onMessage("worldsFound");
    }

    @Override
    protected void prepareWorldCopy() {
        onMessage("worldCopyStarted");
    }

    @Override
    protected void onWorldCopyDone() {
        onMessage("worldCopyDone");
    }

    @Override
    public Class getGameActivityClass() {
        return ViewerActivity.class;
    }

    @Override
    protected void runPendingAction(Task task) {
        // Calls execute straight away, with nothing shown or awaited before it.
        task.execute();
    }

    @Override
    public void onMessage(String message) {
        // onMessage is also where the list hooks above send their names, so every event takes the
        // same route to AppSingleton.
        AppSingleton.logEvent(message);
    }

    @Override
    public void onStatus(String label, String value) {
        // Label "worlds" and value "3" are logged as "worlds: 3".
        AppSingleton.logEvent(label + ": " + value);
    }

    @Override
    public void onError(Exception ex) {
        AppSingleton.logException(ex);
    }
}
