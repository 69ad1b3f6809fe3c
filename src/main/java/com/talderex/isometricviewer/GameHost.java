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

    void setMode(int reviewing);

    void setName(String name);

    /**
     * Returns the native handle that the placing and review screens receive as
     * nativeBuildingPointer.
     */
    long createNativeBuilding();

    void setListener(ActionCallback actionCallback);

    File getWorldDir();

    long getNativeHeap();

    /**
     * MainGame disposes the previous screen first, and the argument must also be a
     * WorldScreenControls.
     */
    void setCurrentScreen(Screen selectingScreen);

    void onError(Exception e);

    int getDifficulty();

    ViewerSession getListener();

    boolean isCheatMode();

    void removeInputProcessor(InputProcessor processor);

    String getWorldName();

    void exit();

    void onMessage(String message);

    void onFinish();

    void setBounds(int originX, int originY, int sizeX, int sizeY, int sizeZ);

    void setHud(BaseHud hud);

    void addInputProcessor(InputProcessor processor);

    void setPaused(boolean paused);

    void setDuration(long duration);

    void setProgress(int i);

    void save();

    int getMaxHeap();

    void setOption(String key, int value);
}
