/*
 * Drives ViewerActivity under Robolectric and does the libGDX GL thread's work on the test thread.
 * Tests build intent extras with world, extras or placing, create the activity with start or
 * startWithSurface, then advance the game with frame, frameUntil or playUntil. Touches and keys
 * are dispatched to the GL view and only reach the game on the next frame. surface() must run
 * before any frame, because the game is created there. stop() must follow every harness, because
 * the background pool and the world's database are shared between tests. The static helpers find
 * the HUD stage through Gdx.input's multiplexer and locate ImageButtons by the name of their atlas
 * region.
 */
package com.talderex.isometricviewer;

import static org.mockito.Mockito.mock;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.photocrafter.Activity.ViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts ViewerActivity as the world list does (an intent with extras) and plays the GL thread,
 * which Robolectric doesn't have: surface() = size + MainGame.create() + resize, frame() = posted
 * runnables + queued input + render. The test thread is the UI thread too, so runOnUiThread runs
 * at once. Don't pause the activity: AndroidGraphics.pause() waits for a GL thread.
 * Also the world folder and the extras the viewer is started with, and the HUD's buttons.
 */
public final class ViewerHarness {
    /**
     * The surface size given to onSurfaceChanged, so the game's viewport and buttonPoint's screen
     * coordinates fall within 1280 x 720.
     */
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final int WORLD_TOP = 320;

    public final ActivityController<ViewerActivity> controller;
    public final ViewerActivity activity;
    /**
     * Gdx.gl and Gdx.gl20 point to this once the activity is set up, so the game's GL calls during
     * surface() and frame() reach it.
     */
    public final GL20 gl = GlMocks.gl20();
    /**
     * A mocked GL10 whose only use here is as the argument that onSurfaceChanged and onDrawFrame
     * require.
     */
    private final GL10 gl10 = mock(GL10.class);

    private ViewerHarness(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
        intent.putExtras(extras);
        // setup() takes the activity through create, start and resume with the intent's extras
        // already in place.
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        activity = controller.get();
        // Assigned after setup, so the mock is what Gdx.gl holds when the game later runs in
        // surface() and frame().
        Gdx.gl = Gdx.gl20 = gl;
    }

    /** Creates the activity (onCreate..onResume) without a surface yet. */
    public static ViewerHarness start(Bundle extras) {
        return new ViewerHarness(extras);
    }

    /** Creates the activity and the surface (MainGame.create). */
    public static ViewerHarness startWithSurface(Bundle extras) {
        ViewerHarness h = new ViewerHarness(extras);
        h.surface();
        return h;
    }

    /** A world folder: db (with CURRENT when wanted) and levelname.txt. */
    public static File world(File parent, String name, String current) throws IOException {
        File world = new File(parent, name);
        new File(world, "db").mkdirs();
        // A null current leaves db/CURRENT out; ViewerDialogsTest uses that to get a database with
        // no CURRENT file.
        if (current != null) write(new File(world, "db/CURRENT"), current);
        // levelname.txt holds the folder name, e.g. world(tmp, "world1", ...) writes "world1".
        write(new File(world, "levelname.txt"), name);
        return world;
    }

    /**
     * Replaces f's content with text in UTF-8; f's folder must already exist, or FileOutputStream
     * throws.
     */
    public static void write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The extras the world list sends to open world in mode (a world WORLD_TOP high). */
    public static Bundle extras(File world, ViewerConstants.EditMode mode) {
        Bundle b = new Bundle();
        b.putSerializable(AndroidLauncher.EXTRA_MODE, mode);
        // The absolute path; InstallHandOffTest overwrites it with the bare folder name when it
        // reaches the world through the document tree.
        b.putString("pathToMinecraftWorld", world.getAbsolutePath());
        b.putString("worldFolderName", world.getName());
        b.putInt(AndroidLauncher.EXTRA_WORLD_TOP, WORLD_TOP);
        return b;
    }

    /** The extras plus a building of 2 x 2 chunks, levels 0..20 (the file tempReading beside the world). */
    public static Bundle placing(File world, ViewerConstants.EditMode mode) throws IOException {
        // createNewFile leaves an existing tempReading as it is; its folder and name go out as
        // EXTRA_FILE_PATH and EXTRA_FILE_NAME.
        File building = new File(world.getParentFile(), "tempReading");
        building.createNewFile();
        Bundle b = extras(world, mode);
        b.putInt(AndroidLauncher.EXTRA_SELECTING_MODE, 0);
        b.putBoolean("canAccessScopedStorage", false);
        b.putString(AndroidLauncher.EXTRA_FILE_PATH, building.getParent());
        b.putString(AndroidLauncher.EXTRA_FILE_NAME, building.getName());
        b.putInt(AndroidLauncher.EXTRA_BOTTOM_Y, 0);
        b.putInt(AndroidLauncher.EXTRA_TOP_Y, 20);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_X, 2);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_Y, 2);
        b.putInt(AndroidLauncher.EXTRA_BUILDING_WORLD_TOP, WORLD_TOP);
        b.putInt(AndroidLauncher.EXTRA_MAX_SUPPORTED_BLOCK, 999);
        return b;
    }

    /** Ends the game as the GL thread does on exit, and closes the world's database for the next test. */
    public void stop() {
        // Pool first, then the game, then the database; dispose is skipped when the activity has
        // no application listener.
        BackgroundExecutor.shutdownPool();
        if (game() != null) game().dispose();
        DatabaseHolder.getInstance().close();
    }

    public AndroidGraphics graphics() {
        return (AndroidGraphics) activity.getGraphics();
    }

    public View view() {
        return graphics().getView();
    }

    public MainGame game() {
        return (MainGame) activity.getApplicationListener();
    }

    public void surface() {
        // Must come before frame(): this surface callback is where the game gets created and
        // sized.
        graphics().onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    public void frame() {
        // Runs synchronously, so touch and key events dispatched before this call are handled
        // inside it.
        graphics().onDrawFrame(gl10);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Plays frames (a few ms apart, for the asset loader's thread) until done holds; returns it. */
    public boolean frameUntil(BooleanSupplier done, int maxFrames) {
        // done is checked before each frame, so no frame is played when it already holds; at most
        // maxFrames, e.g. 400 frames with 5 ms sleeps is about 2 s.
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            frame();
            // An interrupt is rethrown unchecked, so the test fails instead of carrying on.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A last check after the final frame; false means the frame budget ran out first.
        return done.getAsBoolean();
    }

    /** Plays frames and the UI thread's queue until done holds. */
    public boolean playUntil(BooleanSupplier done) {
        // The main looper is idled inside the check, so work the game posts to the UI thread runs
        // between frames; the budget is 1000 frames, about 5 s of sleeps.
        return frameUntil(() -> {
            ShadowLooper.idleMainLooper();
            return done.getAsBoolean();
        }, 1000);
    }

    /** The HUD's stage (the one in the game's input multiplexer). */
    public static Stage stage() {
        // Assumes the input processor is an InputMultiplexer, and anything else throws
        // ClassCastException; the first Stage in it is returned.
        for (InputProcessor p : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors()) {
            if (p instanceof Stage) return (Stage) p;
        }
        throw new AssertionError("no HUD stage");
    }

    /**
     * Depth first with each parent listed before its children, so actors nested at any depth are
     * found.
     */
    private static void collect(Group group, List<Actor> out) {
        for (Actor a : group.getChildren()) {
            out.add(a);
            if (a instanceof Group) collect((Group) a, out);
        }
    }

    public static List<Actor> actors() {
        List<Actor> all = new ArrayList<>();
        collect(stage().getRoot(), all);
        return all;
    }

    /** The HUD button drawn with the given guiAtlas region. */
    public static ImageButton button(String region) {
        for (Actor a : actors()) {
            // Only buttons whose up drawable is a TextureRegionDrawable are compared; their region
            // is cast to AtlasRegion to read its name.
            if (a instanceof ImageButton && ((ImageButton) a).getStyle().up instanceof TextureRegionDrawable) {
                TextureRegionDrawable up = (TextureRegionDrawable) ((ImageButton) a).getStyle().up;
                if (region.equals(((TextureAtlas.AtlasRegion) up.getRegion()).name)) return (ImageButton) a;
            }
        }
        throw new AssertionError("no button " + region);
    }

    /** The screen point (y down) of that button's centre. */
    public static Vector2 buttonPoint(String region) {
        ImageButton b = button(region);
        // Centre in the button's own coordinates (e.g. a 100 x 60 button gives 50, 30), mapped to
        // the stage and then to screen pixels.
        return stage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
    }

    /** A touch in screen pixels (y down); the game sees it on the next frame. */
    public void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // One pointer with meta state 0; the same time serves as the down time and the event time.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view().dispatchTouchEvent(e);
        // The event goes back to Android's pool once the view has dispatched it.
        e.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Down and up are queued first, and this one frame delivers both to the game.
        frame();
    }

    /** A key press and release (e.g. KeyEvent.KEYCODE_BACK); the game sees it on the next frame. */
    public void key(int keyCode) {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Both key events are delivered in this single frame.
        frame();
    }
}
