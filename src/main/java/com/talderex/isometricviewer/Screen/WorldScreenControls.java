/*
 * A Screen that can also stop native rendering and close the database on exit.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.Screen;

public interface WorldScreenControls extends Screen
{
    void stopRendering();

    void closeDbOnExit();
}
