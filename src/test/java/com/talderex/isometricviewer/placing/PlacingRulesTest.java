/*
 * Checks the rules PlacingScreen rests on by reading and setting its private fields. The rules are
 * the building's bounding box, snapping a drag to 32-unit blocks, rotation wrapping, mesh
 * building, and a background copy waiting for a GL frame. They also cover cancelling queued loads
 * on dispose, font scale and atlas flipping, and the result of an install into a deleted world.
 * setUp starts every test in 3D and tearDown stops it. A test that ends the viewer itself sets f.h
 * to null so that stop skips it.
 */
package com.talderex.isometricviewer.placing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.GridPoint;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.PagedVertexBuffer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules placing rests on: building bounds, grid snapping, rotation, drawing, a failed install. */
@RunWith(RobolectricTestRunner.class)
public class PlacingRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PlacingFixture f;

    @Before
    public void setUp() throws Exception {
        // Every test starts in 3D; the 2D screen is reached only through the tap in
        // boundsSnapRotateAndDraw.
        f = new PlacingFixture(tmp.getRoot());
        f.start(false);
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void boundsSnapRotateAndDraw() {
        PlacingScreen s = f.screen();
        // 2 x 2 chunks, levels 0..20 inclusive: the box covers whole blocks (32 units), 0.1 wider
        BoundingBox box = ReflectionHelpers.getField(s, "boundingBox");
        // Worked: a chunk is 512 units, so 2 chunks give 1024 on x and z, and the 0.1 margin makes
        // that -0.1 to 1024.1. Levels 0..20 are 21 levels, so max.y is 21 * 32 + 0.1 = 672.1.
        assertEquals(-0.1f, box.min.x, 1e-3);
        assertEquals(1024.1f, box.max.x, 1e-3);
        assertEquals(21 * 32 + 0.1f, box.max.y, 1e-3);
        assertEquals(1024.1f, box.max.z, 1e-3);
        assertEquals(21, (int) f.field("buildingHeight"));

        // a drag ends on the nearest whole block
        float x = f.field("buildingOffsetX");
        float z = f.field("buildingOffsetZ");
        // Per the assertions, 47 snaps to one block because it is nearer 32 than 64, and -17 snaps
        // to one block because 17 is past half a block (16). Both come out in the offsets with
        // their sign turned over.
        s.addOffsetX(47);
        s.addOffsetY(-17);
        s.onDragFinished();
        assertEquals(x - 32, f.field("buildingOffsetX"), 0);
        assertEquals(z + 32, f.field("buildingOffsetZ"), 0);

        // four turns come back to the start
        for (int i = 0; i < 4; i++) f.tap("rotateUp");
        // Four taps of 90 degrees make 360, which the screen reports as 0, so the rotation wraps
        // instead of growing.
        assertEquals(0, s.getBuildingRotation(), 0);

        // the world and the building around the camera are built into meshes
        assertTrue(f.h.frameUntil(() -> vertices(s, "buildingRenderer") > 0 && vertices(s, "worldRenderer") > 0, 300));

        // the 2D screen lays the box flat on the map
        f.tap("up2d");
        assertTrue(f.waitFor(Placing2DScreen.class));
        BoundingBox flat = ReflectionHelpers.getField(f.screen(), "boundingBox");
        // On the 2D screen the box spans y 0 to 1, however many levels the building has.
        assertEquals(0, flat.min.y, 0);
        assertEquals(1, flat.max.y, 0);
    }

    /**
     * Sums numVertices over every page in the renderer's vboMeshes, giving 0 when there are no
     * pages; the unchecked cast relies on that field holding PagedVertexBuffer pages.
     */
    private static int vertices(Object screen, String renderer) {
        ChunksRenderer r = ReflectionHelpers.getField(screen, renderer);
        int n = 0;
        for (PagedVertexBuffer mesh : (Array<PagedVertexBuffer>) ReflectionHelpers.getField(r, "vboMeshes")) n += mesh.numVertices;
        return n;
    }

    private static boolean idle(PlacingScreen s) {
        // Idle means neither the world nor the building has a load in progress; both fields are
        // unboxed, so a null flag would throw.
        return !(Boolean) ReflectionHelpers.getField(s, "worldIsUpdating") && !(Boolean) ReflectionHelpers.getField(s, "buildingIsUpdating");
    }

    /** A steady window (radius 2) with nothing loading. */
    private PlacingScreen steady() {
        PlacingScreen s = f.screen();
        // Setting both the maximum and the current radius to 2 keeps the window from growing or
        // shrinking between frames, so the set of chunks to load is predictable.
        ReflectionHelpers.setField(s, "maxChunksRadiusAroundPlayer", 2);
        ReflectionHelpers.setField(s, "chunksRadiusAroundPlayer", 2);
        assertTrue(f.h.frameUntil(() -> idle(s), 300));
        return s;
    }

    @Test
    public void cameraStepLoadsTheNewEdgeAndCopyWaitsForABusyGlThread() throws Exception {
        PlacingScreen s = steady();
        PerspectiveCamera cam = ReflectionHelpers.getField(s, "worldCamera");
        cam.position.x += 512; // one chunk right: only the new right column is missing
        f.h.frame();
        // The frame above starts the load for the new edge; the test then polls until both loads
        // have ended.
        assertTrue(f.h.frameUntil(() -> idle(s), 300));
        ChunksRenderer r = ReflectionHelpers.getField(s, "worldRenderer");
        int right = ReflectionHelpers.getField(s, "currentRightChunkX");
        // Walks every row of the current window from top to bottom and requires the new right
        // column's chunk to be in the renderer.
        for (int z = (int) ReflectionHelpers.getField(s, "currentTopChunkY"); z <= (int) ReflectionHelpers.getField(s, "currentBottomChunkY"); z++)
            assertTrue("chunk " + right + "," + z, r.chunkIsRendering(right, z));

        // the GL thread plays no frame for 0.8 s: the builder waits for its copy instead of going on
        Thread builder = new Thread(() -> {
            // The checked exception is wrapped so the lambda compiles; a throw ends the thread
            // early, and the isAlive assertion below then fails.
            try { r.addChunkToRender(100, 100); } catch (Exception e) { throw new RuntimeException(e); }
            r.createMeshesFromTempBuffers();
        });
        builder.start();
        // No frame is played for 800 ms, so the builder must still be blocked. One frame then lets
        // its copy go through, and it must finish within 1000 ms.
        builder.join(800);
        assertTrue(builder.isAlive());
        f.h.frame();
        builder.join(1000);
        assertFalse(builder.isAlive());
        boolean copied = false;
        // The copy counts as landed if any page's range contains chunk 100,100.
        for (PagedVertexBuffer mesh : (Array<PagedVertexBuffer>) ReflectionHelpers.getField(r, "vboMeshes")) copied |= mesh.containsRange(new GridPoint(100, 100));
        assertTrue(copied);
    }

    @Test
    public void disposeWithLoadsNotYetStartedFreesBothRenderers() throws Exception {
        PlacingScreen s = steady();
        // an executor whose one thread is held, so the loads below wait to start
        ExecutorService queue = Executors.newSingleThreadExecutor();
        CountDownLatch gate = new CountDownLatch(1);
        // The first task blocks on the latch, which keeps the single thread busy, so the two loads
        // queued next cannot start.
        queue.submit(() -> { gate.await(); return null; });
        // Swaps BackgroundExecutor's static executor for this queue so the screen's loads go into
        // it.
        ReflectionHelpers.setStaticField(BackgroundExecutor.class, "executor", queue);
        // Each load covers chunks 0..1 by 0..1. Reflection names the class that declares each
        // method: WorldScreen for the world load, PlacingScreen for the building load.
        ReflectionHelpers.callInstanceMethod(WorldScreen.class, s, "asyncRenderChunksRange", from(int.class, 0), from(int.class, 1), from(int.class, 0), from(int.class, 1));
        ReflectionHelpers.callInstanceMethod(PlacingScreen.class, s, "asyncRenderBuildingChunksRange", from(int.class, 0), from(int.class, 1), from(int.class, 0), from(int.class, 1));
        f.h.game().dispose(); // the viewer ends: both loads are cancelled before they start
        // Cleared so that tearDown does not stop a viewer that has already been disposed.
        f.h = null;
        // Opening the gate after dispose lets the thread reach the queued loads, which by then
        // must have been cancelled. The pool and the database are shut so the next test starts
        // fresh.
        gate.countDown();
        BackgroundExecutor.shutdownPool();
        DatabaseHolder.getInstance().close();
        // After dispose the building flag is off and both renderers have been released to null.
        assertFalse((Boolean) ReflectionHelpers.getField(s, "buildingIsUpdating"));
        assertNull(ReflectionHelpers.getField(s, "worldRenderer"));
        assertNull(ReflectionHelpers.getField(s, "buildingRenderer"));
    }

    @Test
    public void fontScaleAndAtlasFlipHoldOnEveryCall() {
        // ResourceManager is a shared instance that the viewer started in setUp has already
        // loaded.
        ResourceManager rm = ResourceManager.getInstance();
        // 720 pixels high: scale 1
        assertEquals(1f, rm.getFont().getData().scaleY, 0);
        // the UV map already read the atlas once; every later call gives the same flipped regions
        for (int i = 0; i < 2; i++) assertTrue(rm.getBlocksAtlas().getRegions().first().isFlipY());
    }

    @Test
    public void installIntoAWorldThatHasGone() throws Exception {
        File db = new File(f.world, "db");
        // CURRENT goes first because File.delete removes a directory only when it is empty;
        // neither call's result is checked.
        new File(db, "CURRENT").delete();
        db.delete();
        // Confirming with the world gone must end the activity with RESULT_CODE_PUT_FAILED, and
        // puts must find nothing written.
        f.tap("tickUp");
        assertTrue(f.waitForFinish());
        assertEquals(AndroidLauncher.RESULT_CODE_PUT_FAILED, shadowOf(f.h.activity).getResultCode());
        assertEquals("", f.puts());
    }
}
