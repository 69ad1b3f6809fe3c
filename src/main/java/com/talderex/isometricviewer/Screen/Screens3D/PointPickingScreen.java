/*
 * Collects selection points by tapping a 3D view. Each tap casts a ray from the camera, finds
 * where it meets a horizontal plane, snaps the hit to the grid and appends it; a long press
 * removes the last point, and both changes rebuild the outline and redraw the selected area.
 * finish() passes the points to AreaBuildScreen when there is at least one, and switchDimension
 * passes them to the 2D selection screen.
 */
package com.talderex.isometricviewer.Screen.Screens3D;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.Controller.Input.NullableSceneTapController;
import com.talderex.isometricviewer.Screen.Screens2D.Selecting2DScreen;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.View.GUI.DimensionSelectHud;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.GameHost;

import listeners.BuildingGuiListener;
import listeners.FinishListener;
import listeners.SceneListener;

public class PointPickingScreen extends SelectingScreen implements SceneListener, FinishListener {

    /**
     * Scratch vector reused on every tap for the trial plane intersections.
     */
    private Vector3 rayHitPoint = new Vector3();

    public PointPickingScreen(GameHost main, boolean isWorldFlat, int worldTop, boolean skipConvexHull, String heightVert, String heightFrag) {
        super(main,
                ChunksRenderer.THREE_DIMENSIONAL,
                isWorldFlat,
                worldTop,
                skipConvexHull,
                heightVert,
                heightFrag);
    }

    /**
     * Takes world flatness, world top and the height shaders from the host.
     */
    public PointPickingScreen(GameHost main, boolean skipConvexHull) {
        this(main,
                main.isWorldFlat(),
                main.getWorldTop(),
                skipConvexHull,
                ResourceManager.getInstance().getHeightVertexShader(),
                ResourceManager.getInstance().getHeightFragmentShader());
    }

    /**
     * Restores points handed back from another screen; the area is drawn only when the rebuilt
     * hull has points, then the two hints are shown.
     */
    public PointPickingScreen(GameHost main, boolean skipConvexHull, Array<Vector3> inputPoints) {
        this(main, skipConvexHull);
        this.inputPoints.addAll(inputPoints);
        rebuildSelectionOutline();
        updateCenter(inputPoints);
        if (hullPoints.size > 0) {
            renderSelectedArea();
        }
        main.showMessage(ResourceManager.getInstance().getLocalizedString("taptoselect"), ViewerConstants.MESSAGE_ERROR);
        main.showMessage(ResourceManager.getInstance().getLocalizedString("longhold"), ViewerConstants.MESSAGE_WARNING);
    }

    private boolean isPointAllowed(float x, float y, float z) {
        return false;
    }

    @Override
    public void switchDimension() {
        main.setCurrentScreen(new Selecting2DScreen(main, inputPoints, skipConvexHull));
    }

    @Override
    public void finish() {
        // At least one point is needed; otherwise the tap hint is shown again.
        if (inputPoints.size > 0) {
            main.setCurrentScreen(new AreaBuildScreen(main, inputPoints, skipConvexHull));
        } else {
            main.showMessage(ResourceManager.getInstance().getLocalizedString("taptoselect"), ViewerConstants.MESSAGE_ERROR);
        }
    }

    @Override
    protected CameraInputController initCameraInputProcessor() {
        // Taps and long presses from the controller arrive in onTap and onLongPress.
        return new NullableSceneTapController(worldCamera, this);
    }

    @Override
    protected BaseHud initGUI() {
        return new DimensionSelectHud();
    }

    @Override
    protected BuildingGuiListener initGUIListener() {
        return this;
    }

    @Override
    public void onTap(float x, float y) {
        Ray selectRay = worldCamera.getPickRay(x, y);

        // The ray meets the plane y=h at t=(h-origin.y)/direction.y, and h starts at 0: an origin
        // y of 100 and a direction y of -0.5 give t=200.
        rayHitPoint.set(selectRay.direction)
                .scl(-selectRay.origin.y / selectRay.direction.y)
                .add(selectRay.origin);

        // Each pass raises h by 1 while the counter stays below origin.y, giving ceil(origin.y)
        // passes for a positive height. Every height that passes isPointAllowed overwrites point,
        // so the highest passing one is kept; h=1 in the example gives t=198.
        float step = 0;
        Vector3 point = new Vector3();
        int scanIterator = 0;
        while (scanIterator < selectRay.origin.y) {
            if (isPointAllowed(rayHitPoint.x, rayHitPoint.y, rayHitPoint.z)) {
                point.set(rayHitPoint);
            }
            step++;
            rayHitPoint.set(selectRay.direction)
                    .scl((-selectRay.origin.y + step) / selectRay.direction.y)
                    .add(selectRay.origin);
            scanIterator++;
        }

        // The ray is intersected again at point.y; when no height passed, point.y stays 0 and the
        // result is the y=0 hit.
        float t = (-selectRay.origin.y + point.y) / selectRay.direction.y;

        point.set(selectRay.direction)
                .scl(t)
                .add(selectRay.origin);

        point.x = ViewerConstants.roundUpToGrid(point.x);
        point.y = ViewerConstants.floorToGrid(point.y);
        point.z = ViewerConstants.roundUpToGrid(point.z);

        // A new vector per tap keeps the stored points separate from the scratch vector.
        inputPoints.add(point);
        rebuildSelectionOutline();
        renderSelectedArea();
    }

    @Override
    public void onLongPress() {
        // The guard matters because pop needs at least one element.
        if (inputPoints.size > 0) {
            inputPoints.pop();
            rebuildSelectionOutline();
            renderSelectedArea();
        }
    }
}
