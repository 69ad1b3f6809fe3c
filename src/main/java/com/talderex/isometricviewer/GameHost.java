/*
 * Abstracts what a world screen may ask of its host: install progress and results, error, message
 * and finish reporting, screen and HUD switching, input registration and the world's parameters;
 * MainGame implements it and passes most calls on to a ViewerSession.
 */
package com.talderex.isometricviewer;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.talderex.isometricviewer.MainGame.ActionCallback;
import com.talderex.isometricviewer.View.GUI.BaseHud;

import java.io.File;

/*
 * Calls through which the screens reach the game and its session
 *
 */
public interface GameHost {

    void onInstallProgress(int progress);

    void finishWithError(String message);

    /**
     * In MainGame the returned long is the native handle given to the placing and review screens.
     */
    long createNativeBuilding();

    void makeBackup(ActionCallback actionCallback);

    File getArrayFile();

    long getInstallResult();

    void setCurrentScreen(Screen selectingScreen);

    void onError(Exception e);

    int getMaxSupportedBlock();

    ViewerSession getSession();

    boolean isWorldFlat();

    void removeInputProcessor(InputProcessor processor);

    String getWorldName();

    void exit();

    void onMessage(String message);

    void onFinish();

    /**
     * The parameters put chunksOnY before chunksOnX.
     */
    void finishWithSelection(int bottomY, int topY, int chunksOnY, int chunksOnX, int buildingWorldTop);

    void setHud(BaseHud hud);

    void addInputProcessor(InputProcessor processor);

    void showFinishDialog(boolean showFinaliseDialogs);

    void finishInstall(long result);

    void setProgress(int i);

    void hideInstallCancelButton();

    int getWorldTop();

    void showMessage(String message, int option);
}
