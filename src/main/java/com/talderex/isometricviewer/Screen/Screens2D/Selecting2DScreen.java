/*
 * Lets the user outline an area on a top-down map by tapping. Each tap casts a ray from the world
 * camera onto the ground plane y = 0, snaps the hit to the grid and appends it to inputPoints.
 * After a tap, further taps are blocked while the outline is rebuilt and rendered on the
 * background executor. The area renderer's completion callback then restores the panel and
 * re-enables tapping. A long press removes the last point and redraws on the calling thread.
 * Finishing needs at least one point and opens AreaBuildScreen, and switching dimension hands the
 * same points to PointPickingScreen.
 */
package com.talderex.isometricviewer.Screen.Screens2D;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.Controller.Input.SceneTapController;
import com.talderex.isometricviewer.GameHost;
import com.talderex.isometricviewer.Screen.Screens3D.AreaBuildScreen;
import com.talderex.isometricviewer.Screen.Screens3D.PointPickingScreen;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.View.GUI.FinishHud;

import java.util.concurrent.FutureTask;

import listeners.BuildingGuiListener;
import listeners.FinishListener;
import listeners.SceneListener;

/**
 * This class extends from base selecting screen, but adds the possibility to select points by tapping on the screen
 *
 * */

public class Selecting2DScreen extends SelectingScreen implements FinishListener, SceneListener
{
    private static final float cameraHeight = 2544f;

    /**
     * Once the constructor sets it, this plane has normal (0,1,0) and distance 0, which is the
     * ground at y = 0.
     */
    private Plane groundPlane = new Plane();
    /**
     * Reused by every tap as the intersection output, so its value only has meaning right after
     * intersectRayPlane.
     */
    private Vector3 hitPoint = new Vector3();

    /**
     * Cleared on each tap and set again only by reenableTapping, which keeps at most one outline
     * rebuild from onTap running at a time.
     */
    private boolean canTap = true;

    public Selecting2DScreen(GameHost main, Array<Vector3> points, boolean skipConvexHull)
    {
        this(main, main.isWorldFlat(), main.getWorldTop(), skipConvexHull);

        // The caller's vectors are changed in place, so the array that was passed in also ends up
        // with every y at 0.
        for(Vector3 vector: points)
            vector.y = 0;

        inputPoints.addAll(points);
        rebuildSelectionOutline();
        updateCenter(points);

        // With an empty list, area rendering is skipped.
        if (inputPoints.size > 0)
            renderSelectedArea();
    }

    public Selecting2DScreen(GameHost parent, boolean isWorldFlat, int worldTop, boolean skipConvexHull)
    {
        super(parent, ChunksRenderer.TWO_DIMENSIONAL, isWorldFlat, worldTop, skipConvexHull,
                ResourceManager.getInstance().getVertex2dShader(), ResourceManager.getInstance().getFragment2dShader());
        groundPlane.set(0, 1, 0, 0);

        parent.showMessage(ResourceManager.getInstance().getLocalizedString("taptoselect"), ViewerConstants.MESSAGE_ERROR);
        parent.showMessage(ResourceManager.getInstance().getLocalizedString("longhold"), ViewerConstants.MESSAGE_WARNING);

        maxChunksRadiusAroundPlayer = 25;
    }

    private void reenableTapping()
    {
        gui.showPanelResetIndicator();
        canTap = true;
    }

    private Boolean refreshSelectionTask()
    {
        rebuildSelectionOutline();
        renderSelectedArea();
        return true;
    }

    @Override
    protected void renderSelectedArea()
    {
        float[] polygonVertices = toXZFloatArray(areaPoints);
        // reenableTapping is passed as the completion callback, and that is how the lock set in
        // onTap is lifted.
        areaRenderer.buildArea(areaPoints, polygonVertices, -32f, -32f,
                this::reenableTapping);
    }

    @Override
    public void switchDimension()
    {
        main.setCurrentScreen(new PointPickingScreen(main, skipConvexHull, this.inputPoints));
    }

    @Override
    public void cameraLookAtMap()
    {
        worldCamera.position.set(center);
        worldCamera.position.y = cameraHeight;
        worldCamera.direction.set(CAMERA_DIRECTION);
        worldCamera.up.set(CAMERA_UP);
        worldCamera.rotate(Vector3.X, -90f);
        worldCamera.update();
    }

    @Override
    public void finish()
    {
        // Finishing with no points is refused, and the same hint as in the constructor is shown
        // instead.
        if (inputPoints.size > 0)
        {
            main.setCurrentScreen(new AreaBuildScreen(main, inputPoints, skipConvexHull));
        }
        else
        {
            main.showMessage(ResourceManager.getInstance().getLocalizedString("taptoselect"), ViewerConstants.MESSAGE_ERROR);
        }
    }

    @Override
    protected CameraInputController initCameraInputProcessor()
    {
        return new SceneTapController(worldCamera, this);
    }

    @Override
    protected BaseHud initGUI()
    {
        return new FinishHud();
    }

    @Override
    protected BuildingGuiListener initGUIListener()
    {
        return this;
    }

    @Override
    public void onTap(final float screenX, final float screenY)
    {
        // Taps that arrive while a rebuild is pending are dropped, not queued.
        if (!canTap)
            return;

        Vector3 pointOnGrid = new Vector3();
        Ray ray = worldCamera.getPickRay(screenX, screenY);
        Intersector.intersectRayPlane(ray, groundPlane, hitPoint);
        // Only x and z are snapped, while y is forced to 0 so the point stays on the ground plane.
        pointOnGrid.x = ViewerConstants.roundUpToGrid(hitPoint.x);
        pointOnGrid.y = 0;
        pointOnGrid.z = ViewerConstants.roundUpToGrid(hitPoint.z);
        inputPoints.add(pointOnGrid);

        gui.showIndicatorHidePanel();
        canTap = false;

        BackgroundExecutor.submit(new FutureTask<>(this::refreshSelectionTask));
    }

    @Override
    public void onLongPress()
    {
        // Does nothing on an empty list. Unlike onTap, this redraws directly and leaves canTap
        // unchanged.
        if (inputPoints.size > 0)
        {
            inputPoints.pop();
            rebuildSelectionOutline();
            renderSelectedArea();
        }
    }
}
