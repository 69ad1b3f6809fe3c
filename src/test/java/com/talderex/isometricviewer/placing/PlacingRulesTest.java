package com.talderex.isometricviewer.placing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.PagedVertexBuffer;

import java.io.File;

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
        assertEquals(-0.1f, box.min.x, 1e-3);
        assertEquals(1024.1f, box.max.x, 1e-3);
        assertEquals(21 * 32 + 0.1f, box.max.y, 1e-3);
        assertEquals(1024.1f, box.max.z, 1e-3);
        assertEquals(21, (int) f.field("buildingHeight"));

        // a drag ends on the nearest whole block
        float x = f.field("buildingOffsetX");
        float z = f.field("buildingOffsetZ");
        s.addOffsetX(47);
        s.addOffsetY(-17);
        s.onDragFinished();
        assertEquals(x - 32, f.field("buildingOffsetX"), 0);
        assertEquals(z + 32, f.field("buildingOffsetZ"), 0);

        // four turns come back to the start
        for (int i = 0; i < 4; i++) f.tap("rotateUp");
        assertEquals(0, s.getBuildingRotation(), 0);

        // the world and the building around the camera are built into meshes
        assertTrue(f.h.frameUntil(() -> vertices(s, "buildingRenderer") > 0 && vertices(s, "worldRenderer") > 0, 300));

        // the 2D screen lays the box flat on the map
        f.tap("up2d");
        assertTrue(f.waitFor(Placing2DScreen.class));
        BoundingBox flat = ReflectionHelpers.getField(f.screen(), "boundingBox");
        assertEquals(0, flat.min.y, 0);
        assertEquals(1, flat.max.y, 0);
    }

    private static int vertices(Object screen, String renderer) {
        ChunksRenderer r = ReflectionHelpers.getField(screen, renderer);
        int n = 0;
        for (PagedVertexBuffer mesh : (Array<PagedVertexBuffer>) ReflectionHelpers.getField(r, "vboMeshes")) n += mesh.numVertices;
        return n;
    }

    @Test
    public void installIntoAWorldThatHasGone() throws Exception {
        File db = new File(f.world, "db");
        new File(db, "CURRENT").delete();
        db.delete();
        f.tap("tickUp");
        assertTrue(f.waitForFinish());
        assertEquals(AndroidLauncher.RESULT_CODE_PLAIN, shadowOf(f.h.activity).getResultCode());
        assertEquals("", f.puts());
    }
}
